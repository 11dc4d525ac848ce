/*
 * Tells whether the running app is the regions build by checking if its package name contains the
 * module marker, using the context held by the application class.
 */
package fr.telrobex.regionsoutremer.ui.utils

import fr.telrobex.regionsoutremer.FranceMasterApplication

object ModuleUtils {

    private val FR3_REGION_MODULE = "regions"

    fun isRegionsModule(): Boolean {
        val context = FranceMasterApplication.getContext()
        val packageName = context.getPackageName()
        return packageName.contains(FR3_REGION_MODULE)
    }
}
