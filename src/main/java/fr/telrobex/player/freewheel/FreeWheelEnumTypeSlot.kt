package fr.telrobex.player.freewheel

/**
 * The custom ids of the temporal slots requested from FreeWheel; midrolls take their index after
 * the value ("midroll0", "midroll1"...).
 */
enum class FreeWheelEnumTypeSlot(val value: String) {
    PREROLL("preroll"),
    MIDROLL("midroll")
}
