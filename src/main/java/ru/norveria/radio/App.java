/*
 * Holds the shared-preference key names and the station label strings as constants, plus static
 * storage for the current track on three stations: Dance, Rock and Chillout. Each station keeps a
 * cover URL, an artist and a title, and each value has its own static getter and setter pair. The
 * values live in static fields, so any class in the process reads and writes the same copy without
 * an App instance. Nothing is saved, so all nine values start as null in each new process.
 */
package ru.norveria.radio;

import android.app.Application;

/**
 * Extends Application but overrides no lifecycle method; all of its members are static, so they
 * are used without an instance.
 */
public class App extends Application {

    public static final String MY_SETTINGS = "kl_settings"; //Наш раздел настроечный
    public static final String THEME_MODE_IN_SP = "theme_mode_in_sp"; //Название настройки в большом разделе
    public static final String LIGHT_THEME = "light"; // название значения для светлой темы
    public static final String DARK_THEME = "dark"; // название значения для темной темы
    public static final String STATION_NAME = "STATION_NAME";
    /**
     * Station labels; the three station constants below match the three groups of track fields
     * that follow.
     */
    public static final String ONLINE_RADIO = "Online radio";
    public static final String STATION_DANCE = "Dance";
    public static final String STATION_ROCK = "Rock";
    public static final String STATION_CHILLOUT = "Chillout";

    // Все о текущем треке: Dance****************************************************************
    private static String danceCoverUrl;

    public static String getDanceCoverUrl() {
        return danceCoverUrl;
    }

    /**
     * Stores the argument as given with no checks, so passing null clears the stored value.
     */
    public static void setDanceCoverUrl(String coverUrl) {
        danceCoverUrl = coverUrl;
    }

    private static String danceArtist;

    public static String getDanceArtist() {
        return danceArtist;
    }

    public static void setDanceArtist(String artist) {
        danceArtist = artist;
    }

    private static String danceTitle; // заголовок трека.

    public static String getDanceTitle() {
        return danceTitle;
    }

    public static void setDanceTitle(String title) {
        danceTitle = title;
    }

    // Все о текущем треке: ROCK****************************************************************
    private static String rockCoverUrl;

    public static String getRockCoverUrl() {
        return rockCoverUrl;
    }

    public static void setRockCoverUrl(String coverUrl) {
        rockCoverUrl = coverUrl;
    }

    private static String rockArtist;

    public static String getRockArtist() {
        return rockArtist;
    }

    public static void setRockArtist(String artist) {
        rockArtist = artist;
    }

    private static String rockTitle; // заголовок трека.

    public static String getRockTitle() {
        return rockTitle;
    }

    public static void setRockTitle(String title) {
        rockTitle = title;
    }

    // Все о текущем треке: chillout****************************************************************
    private static String chilloutCoverUrl;

    public static String getChilloutCoverUrl() {
        return chilloutCoverUrl;
    }

    public static void setChilloutCoverUrl(String coverUrl) {
        chilloutCoverUrl = coverUrl;
    }

    private static String chilloutArtist;

    public static String getChilloutArtist() {
        return chilloutArtist;
    }

    public static void setChilloutArtist(String artist) {
        chilloutArtist = artist;
    }

    private static String chilloutTitle; // заголовок трека.

    public static String getChilloutTitle() {
        return chilloutTitle;
    }

    public static void setChilloutTitle(String title) {
        chilloutTitle = title;
    }
}
