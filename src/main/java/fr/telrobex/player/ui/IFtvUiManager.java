package fr.telrobex.player.ui;

import fr.telrobex.player.config.FtvPlayerAttrs;
import fr.telrobex.player.ui.display.DisplayMode;

/**
 * The widgets that a player view shows over its video (controls, loader, error), driven by the
 * player's broadcasts.
 */
public interface IFtvUiManager {

    void init(FtvPlayerAttrs attrs);

    void register(DisplayMode displayMode);

    void unregister();

    void enable();

    void disable();

    void release();

    boolean onBackPressed();

    void removeControllerItem(int id);
}
