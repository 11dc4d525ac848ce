/*
 * Stand-in for Urban Airship's configuration (com.urbanairship, not served): the values the app
 * sets; inProduction picks the production or the development key.
 */
package com.urbanairship;

public class AirshipConfigOptions {

    public final String developmentAppKey, developmentAppSecret, productionAppKey, productionAppSecret;
    public final String fcmSenderId, notificationChannel;
    public final int developmentLogLevel, productionLogLevel, notificationIcon;
    public final boolean inProduction;

    private AirshipConfigOptions(Builder b) {
        developmentAppKey = b.developmentAppKey;
        developmentAppSecret = b.developmentAppSecret;
        productionAppKey = b.productionAppKey;
        productionAppSecret = b.productionAppSecret;
        fcmSenderId = b.fcmSenderId;
        notificationChannel = b.notificationChannel;
        developmentLogLevel = b.developmentLogLevel;
        productionLogLevel = b.productionLogLevel;
        notificationIcon = b.notificationIcon;
        inProduction = b.inProduction;
    }

    public String getAppKey() {
        return inProduction ? productionAppKey : developmentAppKey;
    }

    public static class Builder {
        private String developmentAppKey, developmentAppSecret, productionAppKey, productionAppSecret;
        private String fcmSenderId, notificationChannel;
        /**
         * Unset log levels stay 0 here; the library's builder starts them at Log.DEBUG for
         * development and Log.ERROR for production.
         */
        private int developmentLogLevel, productionLogLevel, notificationIcon;
        private boolean inProduction;

        public Builder setDevelopmentAppKey(String v) { developmentAppKey = v; return this; }
        public Builder setDevelopmentAppSecret(String v) { developmentAppSecret = v; return this; }
        public Builder setDevelopmentLogLevel(int v) { developmentLogLevel = v; return this; }
        public Builder setProductionAppKey(String v) { productionAppKey = v; return this; }
        public Builder setProductionAppSecret(String v) { productionAppSecret = v; return this; }
        public Builder setProductionLogLevel(int v) { productionLogLevel = v; return this; }
        public Builder setInProduction(boolean v) { inProduction = v; return this; }
        public Builder setFcmSenderId(String v) { fcmSenderId = v; return this; }
        public Builder setNotificationIcon(int v) { notificationIcon = v; return this; }
        public Builder setNotificationChannel(String v) { notificationChannel = v; return this; }

        public AirshipConfigOptions build() {
            return new AirshipConfigOptions(this);
        }
    }
}
