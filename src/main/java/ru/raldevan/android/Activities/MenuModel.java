/*
 * Holds one menu row's label, icon resource id and badge count; each setter returns this so calls
 * chain, and a count of 0 keeps the adapter's badge hidden.
 */
package ru.raldevan.android.Activities;

public class MenuModel {
	String name = "";
	int image = 0;
	int count = 0;
	
	MenuModel setName (String item) {
		this.name = item;
        return this;
    }

	MenuModel setImageResource(int item) {
		this.image = item;
        return this;
	}
	
	MenuModel setCountBadge(int item) {
		this.count = item;
        return this;
	}

}
