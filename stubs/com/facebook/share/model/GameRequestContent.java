// Stand-in for the Facebook SDK's GameRequestContent: the message and recipient filter of a game request.
package com.facebook.share.model;

public final class GameRequestContent {
    private final String message;
    private final Filters filters;

    private GameRequestContent(Builder builder) {
        message = builder.message;
        filters = builder.filters;
    }

    /**
     * Only APP_NON_USERS here; the SDK's Filters also offers APP_USERS and EVERYBODY.
     */
    public enum Filters { APP_NON_USERS }

    public String getMessage() {
        return message;
    }

    public Filters getFilters() {
        return filters;
    }

    public static class Builder {
        private String message;
        private Filters filters;

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setFilters(Filters filters) {
            this.filters = filters;
            return this;
        }

        public GameRequestContent build() {
            return new GameRequestContent(this);
        }
    }
}
