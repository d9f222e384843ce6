package ru.lanriza.basecambgc32.ui.sections;

/**
 * Keeps which sections are marked as favorites.
 */
public interface IFavoriteSessionListenter {
    void registryFavoriteSession(UISection section);

    void setFavotiteFlag(UISection section, boolean flag);

    boolean getFavotiteFlag(UISection section);
}
