package ru.melrano.mobile.clickstream.inputhandler.processor;

/**
 * Фабрика по созданию объектов для анализа пользовательских действий при помощи ввода текста
 *
 */
public final class SberbankAnalyticsTextInputEntitiesFactory {

    /**
     * Возвращает объект, который хранится в синглетоне
     *
     * @return единственный объект хранилища для записи действий при помощи ввода текста
     */
    public static SberbankAnalyticsTextInputHandlerStorage getSingletonStorage() {
        // Holder idiom: the storage is created on the first call. JVM class initialization makes
        // this single and thread-safe without locking.
        return SberbankAnalyticsTextInputEntitiesFactory.StorageHolder.storage;
    }

    private SberbankAnalyticsTextInputEntitiesFactory() {
        // Throwing here also blocks creating an instance through reflection.
        throw new IllegalStateException("Don't create new instance");
    }

    private static abstract class StorageHolder{
        public static final SberbankAnalyticsTextInputHandlerStorage storage =
                new SberbankAnalyticsTextInputHandlerStorage();
    }
}
