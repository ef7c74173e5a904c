// Stand-in for com.seppius PluralResources, which is not served here. That library chose plural
// forms by the locale's rules where old Android could not; Android's own
// Resources.getQuantityString does so now, so this hands the lookup on to it.
package com.seppius.i18n.plurals;

import android.content.res.Resources;

public class PluralResources {
    private final Resources resources;

    /**
     * Declares the exceptions callers of the library catch; nothing here raises them.
     */
    public PluralResources(Resources resources) throws SecurityException, NoSuchMethodException {
        this.resources = resources;
    }

    public String getQuantityString(int id, int quantity) throws Resources.NotFoundException {
        return resources.getQuantityString(id, quantity);
    }

    public String getQuantityString(int id, int quantity, Object... formatArgs) throws Resources.NotFoundException {
        return resources.getQuantityString(id, quantity, formatArgs);
    }
}
