package com.zalroto.oewa;

public final class R {
    public static final class style {
        public static final int invitationDialogTheme = 2131231061;
    }
    public static final class string {
        public static final int no_connection = 2131099691;
        public static final int slow_connection = 2131099692;
    }
    public static final class layout {
        public static final int invitation_dialog = 2130903082;
    }
    public static final class id {
        public static final int agofLogo = 2131558572;
        public static final int buttonContainerLayout = 2131558576;
        public static final int doNotParticipateButton = 2131558577;
        public static final int invitationText = 2131558575;
        public static final int invitationTitle = 2131558574;
        public static final int participateButton = 2131558578;
        public static final int scrollingContent = 2131558573;
    }
    public static final class drawable {
        public static final int btn_donotparticipate = 2130837575;
        public static final int btn_donotparticipate_pressed = 2130837576;
        public static final int btn_participate = 2130837577;
        public static final int btn_participate_pressed = 2130837578;
        public static final int button_donotparticipate_selector = 2130837579;
        public static final int button_participate_selector = 2130837580;
        public static final int logo = 2130837635;
        public static final int round_dialog = 2130837654;
    }
}
