/*
 * Unchecked exception with a fixed message: Estat VOD and LIVE serials must be set in the
 * configuration when the PROD default environment is used.
 */
package fr.telrobex.player.core.exception.runtime;

public class RuntimeEStatSerialException extends RuntimeException {

    private static final long serialVersionUID = 147942055700588595L;

    public RuntimeEStatSerialException() {
        super("Estat VOD and LIVE serials should be set in FtvPlayerConfiguration" +
                " if you use PROD default environment.");
    }
}
