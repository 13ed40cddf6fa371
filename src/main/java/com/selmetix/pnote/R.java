package com.selmetix.pnote;

/**
 * 自动生成的资源文件包
 */
public final class R {

    public static final class color {
        public static int colorAccent = 2131099695;
        public static int colorPrimary = 2131099696;
        public static int colorPrimaryDark = 2131099697;
        public static int color_white = 2131099698;

        private color() {
        }
    }

    public static final class dimen {
        public static int all_mode_left = 2131165265;
        public static int nav_header_height = 2131165325;
        public static int nav_header_text_left = 2131165326;

        private dimen() {
        }
    }

    public static final class id {
        public static int btnLay = 2131361877;
        public static int checkBtn = 2131361882;
        public static int closeWiFiBtn = 2131361886;
        public static int connectBtn = 2131361888;
        public static int connectWiFiBtn = 2131361889;
        public static int continueBackBtn = 2131361893;
        public static int deleteBtn = 2131361901;
        public static int disConnectBtn = 2131361903;
        public static int endBackRecordBtn = 2131361909;
        public static int endRecordBtn = 2131361910;
        public static int getCbcBtn = 2131361969;
        public static int getFileListBtn = 2131361970;
        public static int getRecordStateBtn = 2131361971;
        public static int getSizeBtn = 2131361972;
        public static int getSnBtn = 2131361973;
        public static int getStateBtn = 2131361974;
        public static int isConnectBtn = 2131361989;
        public static int logText = 2131362002;
        public static int openWiFiBtn = 2131362021;
        public static int pauseBackRecordBtn = 2131362024;
        public static int startBackRecordBtn = 2131362072;
        public static int startRecordBtn = 2131362073;
        public static int startSreachBtn = 2131362074;
        public static int stopSreachBtn = 2131362076;
        public static int stopTransferBtn = 2131362077;
        public static int stopWiFiBtn = 2131362078;
        public static int testBtn = 2131362100;
        public static int timeBtn = 2131362107;
        public static int transferBtn = 2131362114;
        public static int wifiStateBtn = 2131362541;

        private id() {
        }
    }

    public static final class layout {
        public static int activity_main = 2131558428;
        public static int activity_welcome = 2131558430;

        private layout() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 2131689472;

        private mipmap() {
        }
    }

}
