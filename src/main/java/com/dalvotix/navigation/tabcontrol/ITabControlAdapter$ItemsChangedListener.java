/*
 * Callbacks an ITabControlAdapter makes after its items change; those that take a position name
 * the affected item, and the rest take none.
 */
package com.dalvotix.navigation.tabcontrol;

/**
 * Told by an ITabControlAdapter whenever its items change.
 */
public interface ITabControlAdapter$ItemsChangedListener {
    void onSetItem(int position);

    void onAddItem(int position);

    void onRemoveItem(int position);

    void onHeaderTemplateChanged();

    void onHeaderContentChanged(int position);

    void onContentChanged(int position);

    void onClearItems();

    void onContentTemplateChanged();
}
