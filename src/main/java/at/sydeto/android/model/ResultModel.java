/*
 * Empty marker interface shared by result models such as SydetoLocalisationModel.
 */
package at.sydeto.android.model;

public interface ResultModel {

}
