/*
 * Groups newscasts under a category name; the Parcel constructor reads the name first, then
 * appends the parcelled newscasts into the list that the field initializer has already created.
 */
package fr.telrobex.regionsoutremer.backend.model;

import android.os.Parcel;

import java.io.Serializable;
import java.util.ArrayList;

public class NewscastCategory implements Serializable {
	public ArrayList<Newscast> newscasts = new ArrayList<Newscast>();
	public String name = null;

    public NewscastCategory(){
        this.newscasts = new ArrayList<Newscast>();
        this.name = null;
    }
    public NewscastCategory(Parcel parcel){
        name = parcel.readString();
        parcel.readList(newscasts,Newscast.class.getClassLoader());
    }
}
