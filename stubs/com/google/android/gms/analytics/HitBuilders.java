// Stand-in for Google Analytics (HitBuilders): not served by the registry; builds hit field maps locally.
package com.google.android.gms.analytics;

import java.util.LinkedHashMap;
import java.util.Map;

/** Builders for analytics hits; each {@code build()} returns the hit's fields keyed "&amp;xx". */
public class HitBuilders {

    private HitBuilders() {
    }

    /** Common part of every builder: the field map, starting with the hit type "&amp;t". */
    private abstract static class Base {
        protected final Map<String, String> fields = new LinkedHashMap<String, String>();

        Base(String hitType) {
            fields.put("&t", hitType);
        }

        /** Returns a copy of the fields set so far. */
        public Map<String, String> build() {
            return new LinkedHashMap<String, String>(fields);
        }
    }

    /** Builds a screen view hit. */
    public static class ScreenViewBuilder extends Base {
        public ScreenViewBuilder() {
            super("screenview");
        }
    }

    /** Builds an event hit. */
    public static class EventBuilder extends Base {
        public EventBuilder() {
            super("event");
        }

        public EventBuilder setAction(String action) {
            fields.put("&ea", action);
            return this;
        }

        public EventBuilder setLabel(String label) {
            fields.put("&el", label);
            return this;
        }

        public EventBuilder setValue(long value) {
            fields.put("&ev", Long.toString(value));
            return this;
        }

        /** Sets custom dimension {@code index} (field "&amp;cd&lt;index&gt;"). */
        public EventBuilder setCustomDimension(int index, String value) {
            fields.put("&cd" + index, value);
            return this;
        }
    }

    /** Builds an exception hit. */
    public static class ExceptionBuilder extends Base {
        public ExceptionBuilder() {
            super("exception");
        }

        public ExceptionBuilder setDescription(String description) {
            fields.put("&exd", description);
            return this;
        }
    }
}
