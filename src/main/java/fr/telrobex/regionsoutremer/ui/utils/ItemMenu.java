/*
 * Tree node for a menu, serializable so a whole tree can be stored or passed in one piece. Each
 * item holds a display name, a backend name and a list of child items of the same type. The
 * shorter constructors default the backend name to the display name and the children to a new
 * empty list.
 */
package fr.telrobex.regionsoutremer.ui.utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Class that defines a recursive menu structure
 *
 */
public class ItemMenu implements Serializable {
	private static final long serialVersionUID = 1L;

	// Text of the menu
	private String displayName;
	// Backend name (to make backend requests)
	private String backName;
	// Child items
	private List<ItemMenu> subitems;
	
	public ItemMenu(String displayName) {
		this(displayName, displayName);
	}
	
	public ItemMenu(String displayName, String backName) {
		this(displayName, backName, new ArrayList<ItemMenu>());
	}

	public ItemMenu(String displayName, List<ItemMenu> subsitesItems) {
		this(displayName, displayName, subsitesItems);
	}

	public ItemMenu(String displayName, String backName, List<ItemMenu> subsitesItems) {
		this.displayName = displayName;
		this.backName = backName;
		this.subitems = subsitesItems;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getBackName() {
		return backName;
	}

	public void setBackName(String backName) {
		this.backName = backName;
	}

	public void addSubitem(List<ItemMenu> sublist) {
		this.subitems.addAll(sublist);
	}

	public void addSubitem(ItemMenu subitem) {
		this.subitems.add(subitem);
	}

	/**
	 * Removes only the first child whose display name equals item, with null matching null, so
	 * later duplicates stay.
	 */
	public void removeSubitem(String item) {
		for (int i = 0; i < this.subitems.size(); i++) {
			String name = this.subitems.get(i).getDisplayName();
			if (item == null ? name == null : item.equals(name)) {
				this.subitems.remove(i);
				return;
			}
		}
	}
	
	public ItemMenu getSubitem(int index) {
		return this.subitems.get(index);
	}	
	
	/**
	 * Both treat a null child list as empty; a list passed as null to the three-argument
	 * constructor stays null.
	 */
	public boolean hasSubitems() {
		return this.subitems != null && this.subitems.size() > 0;
	}
	
	public int size() {
		if(this.subitems != null)
			return this.subitems.size();
				
		return 0;
	}
	
	public void clearSubitems() {
		this.subitems.clear();
	}
}
