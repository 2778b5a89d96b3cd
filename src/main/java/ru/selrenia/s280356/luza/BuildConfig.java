package ru.selrenia.s280356.luza;

public final class BuildConfig {
    public static final String APPLICATION_ID = "ru.selrenia.s280356.luza";
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = Boolean.parseBoolean("false");
    public static final int VERSION_CODE = 231;
    public static final String VERSION_NAME = "231";
}
