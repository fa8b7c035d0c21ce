package appfront.ui;

/**
 * Marker interface for classes that can be named as containers when looking up an Appearance.
 */
public interface AppearanceContainer {

}
