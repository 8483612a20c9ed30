/*
 * Image title and URL, with helpers that append a width or height size parameter to an image URL.
 */
package at.sydeto.android.model;

public class WNImage {

    public enum ImagePriority {
        /**
         * Both fragments begin with &, so the base URL is expected to already carry a query
         * string.
         */
        WIDTH("&w="),
        HEIGHT("&h=-");

        private String mParamName;

        private ImagePriority(String paramName) {
            mParamName = paramName;
        }

        public String getParamName() {
            return mParamName;
        }
    }

    private String mTitle;
    private String mUrl;

    public WNImage() {
    }

    public WNImage(String title, String url) {
        super();
        mTitle = title;
        mUrl = url;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    public String getImageUrlForImageWithPrioritySize(float prioritySize, ImagePriority priority) {
        return getImageUrlForImageWithPrioritySize(getUrl(), prioritySize, priority);
    }

    public static String getImageUrlForImageWithPrioritySize(String url, float prioritySize, ImagePriority priority) {
        StringBuilder urlBuilder = new StringBuilder(url);
        // The float is appended in Java's float form, so url "x?id=5" with 200 and WIDTH gives
        // "x?id=5&w=200.0", and with HEIGHT gives "x?id=5&h=-200.0"; a null url throws
        // NullPointerException in the builder above.
        urlBuilder.append(priority.getParamName()).append(prioritySize);

        return urlBuilder.toString();
    }
}
