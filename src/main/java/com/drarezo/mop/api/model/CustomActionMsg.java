package com.drarezo.mop.api.model;

import com.google.gson.Gson;

/**
 * A user action that a module reports (action type, module, widget, duration in ms); its
 * {@link #toString()} is the JSON that {@link com.drarezo.mop.api.MopSdk#onCustomReport} sends.
 */
public class CustomActionMsg {

    private String actionType;
    private String identifier;
    private String widget_name;
    private long duration;

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }

    public static class Builder {
        private final CustomActionMsg msg = new CustomActionMsg();

        public Builder withActionType(String actionType) {
            msg.actionType = actionType;
            return this;
        }

        public Builder withIdentifier(String identifier) {
            msg.identifier = identifier;
            return this;
        }

        public Builder withWidget_name(String widgetName) {
            msg.widget_name = widgetName;
            return this;
        }

        public Builder withDuration(long duration) {
            msg.duration = duration;
            return this;
        }

        public CustomActionMsg build() {
            return msg;
        }
    }
}
