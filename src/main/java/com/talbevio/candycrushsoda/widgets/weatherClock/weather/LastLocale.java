package com.talbevio.candycrushsoda.widgets.weatherClock.weather;

import java.util.Locale;

/**
 * The locale the weather is asked for in: its language is OpenWeatherMap's "lang". The device locale unless set.
 */
public class LastLocale {
    private Locale locale;

    public LastLocale() {
        this((Locale) null);
    }

    public LastLocale(String lang) {
        this(lang == null || lang.isEmpty() ? null : new Locale(lang));
    }

    public LastLocale(Locale locale) {
        setLocale(locale);
    }

    public Locale getLocale() {
        return locale;
    }

    public void setLocale(Locale locale) {
        this.locale = locale != null ? locale : Locale.getDefault();
    }

    public String getLang() {
        return locale.getLanguage();
    }
}
