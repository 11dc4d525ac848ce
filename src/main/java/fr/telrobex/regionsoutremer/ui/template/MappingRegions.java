/*
 * Static lookup tables that tie the older region slugs to the merged regions they now belong to.
 * map sends each old slug to a merged key. That key indexes mapName for the display name and
 * tagName for the statistics label. getItemMenuDirectTV goes from a display name back to menu
 * entries whose ids are old slugs, and getOldRegionTag lists the old slugs under a merged key. For
 * example, "lorraine" maps to "alsace", "alsace" names "Grand-Est", and "Grand-Est" yields the
 * Alsace, Champagne-Ardenne and Lorraine entries.
 */
package fr.telrobex.regionsoutremer.ui.template;

import fr.telrobex.regionsoutremer.ui.utils.ItemMenu;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MappingRegions {

	//Variables Mapping Rubrique - Sous Rubrique
	public static String PREFIX = "le Direct";

	/**
	 * Old slug to merged key; several slugs share one key, e.g. "limousin" and "poitou-charentes"
	 * both give "aquitaine", and every merged key also maps to itself.
	 */
	public static Map<String, String> map = new HashMap<String, String>();
	/**
	 * Merged key to display name; these values are exactly the case labels that
	 * getItemMenuDirectTV accepts.
	 */
	public static Map<String, String> mapName = new HashMap<String, String>();
	/**
	 * Merged key to the lowercase label used in statistics tags, with the same 13 keys as mapName.
	 */
	public static Map<String, String> tagName = new HashMap<String, String>();

	static {
		// Filled once when the class loads: 24 slugs in map, and 13 merged keys in each of the
		// other two maps.
		map.put("alpes", "rhone-alpes");
		map.put("alsace", "alsace");
		map.put("aquitaine","aquitaine");
		map.put("auvergne","rhone-alpes");
		map.put("basse-normandie","haute-normandie");
		map.put("bourgogne","bourgogne");
		map.put("bretagne","bretagne");
		map.put("centre","centre");
		map.put("champagne-ardenne","alsace");
		map.put("corse","corse");
		map.put("cote-d-azur", "provence-alpes");
		map.put("franche-comte", "bourgogne");
		map.put("haute-normandie", "haute-normandie");
		map.put("languedoc-roussillon", "midi-pyrenees");
		map.put("limousin", "aquitaine");
		map.put("lorraine", "alsace");
		map.put("midi-pyrenees", "midi-pyrenees");
		
		map.put("nord-pas-de-calais", "nord-pas-de-calais");
		map.put("paris-ile-de-france", "paris-ile-de-france");
		map.put("pays-de-la-loire", "pays-de-la-loire");
		map.put("picardie", "nord-pas-de-calais");
		map.put("poitou-charentes", "aquitaine");
		map.put("provence-alpes", "provence-alpes");
		map.put("rhone-alpes", "rhone-alpes");

		mapName.put("rhone-alpes", "Auvergne-Rhône-Alpes");
		mapName.put("alsace", "Grand-Est");
		mapName.put("aquitaine","Nouvelle-Aquitaine");
		mapName.put("haute-normandie", "Normandie");
		mapName.put("bourgogne", "Bourgogne-Franche-Comté");
		mapName.put("bretagne", "Bretagne");
		mapName.put("centre", "Centre-Val de Loire");
		mapName.put("corse", "Corse ViaStella");
		
		mapName.put("provence-alpes", "Provence-Alpes-Côte d'Azur");
		mapName.put("midi-pyrenees", "Occitanie");
		mapName.put("paris-ile-de-france", "Paris Ile-de-France");
		mapName.put("pays-de-la-loire", "Pays de la Loire");
		mapName.put("nord-pas-de-calais", "Hauts-de-France");

		tagName.put("rhone-alpes", "auvergne rhone-alpes");
		tagName.put("alsace", "grand-est");
		tagName.put("aquitaine", "nouvelle-aquitaine");
		tagName.put("haute-normandie", "normandie");
		tagName.put("bourgogne", "bourgogne franche-comte");
		tagName.put("bretagne", "bretagne");
		tagName.put("centre", "centre-val-de-loire");
		tagName.put("corse", "corse viastella");
		
		tagName.put("provence-alpes", "provence-alpes cote-d-azur");
		tagName.put("midi-pyrenees", "occitanie");
		tagName.put("paris-ile-de-france", "paris-ile-de-france");
		tagName.put("pays-de-la-loire", "pays-de-la-loire");
		tagName.put("nord-pas-de-calais", "hauts-de-france");
	}
	
	/**
	 * Builds the live-TV menu entries for one merged region, where each label is PREFIX plus the
	 * old region's name and each id is an old slug that is also a key of map.
	 */
	public static List<ItemMenu> getItemMenuDirectTV(String nameRegion) {
        List<ItemMenu> subRubList = new ArrayList<ItemMenu>();
        
        // A switch on a null String throws NullPointerException; an unrecognised name gives an
        // empty list.
        switch (nameRegion) {
            case "Bretagne":
                subRubList.add(new ItemMenu(PREFIX + " Bretagne", "bretagne"));
                break;
            case "Paris Ile-de-France":
                subRubList.add(new ItemMenu(PREFIX + " Paris Ile-de-France", "paris-ile-de-france"));
                break;
            case "Pays de la Loire":
                subRubList.add(new ItemMenu(PREFIX + " Pays de la Loire", "pays-de-la-loire"));
                break;
            case "Centre-Val de Loire":
                subRubList.add(new ItemMenu(PREFIX + " Centre-Val de Loire", "centre"));
                break;
            case "Bourgogne-Franche-Comté":
                subRubList.add(new ItemMenu(PREFIX + " Bourgogne", "bourgogne"));
                subRubList.add(new ItemMenu(PREFIX + " Franche-Comté", "franche-comte"));
                break;
            case "Normandie":
                // Labels and ids do not always match, e.g. "édition Caen" goes with the slug
                // "basse-normandie".
                subRubList.add(new ItemMenu(PREFIX + " Normandie édition Caen", "basse-normandie"));
                subRubList.add(new ItemMenu(PREFIX + " Normandie édition Rouen", "haute-normandie"));
                break;
            case "Hauts-de-France":
                subRubList.add(new ItemMenu(PREFIX + " Nord Pas-de-Calais", "nord-pas-de-calais"));
                subRubList.add(new ItemMenu(PREFIX + " Picardie", "picardie"));
                break;
            case "Grand-Est":
                subRubList.add(new ItemMenu(PREFIX + " Alsace", "alsace"));
                subRubList.add(new ItemMenu(PREFIX + " Champagne-Ardenne", "champagne-ardenne"));
                subRubList.add(new ItemMenu(PREFIX + " Lorraine", "lorraine"));
                break;
            case "Nouvelle-Aquitaine":
                subRubList.add(new ItemMenu(PREFIX + " Aquitaine", "aquitaine"));
                subRubList.add(new ItemMenu(PREFIX + " Limousin", "limousin"));
                subRubList.add(new ItemMenu(PREFIX + " Poitou-Charentes", "poitou-charentes"));
                break;
            case "Occitanie":
                subRubList.add(new ItemMenu(PREFIX + " Languedoc-Roussillon", "languedoc-roussillon"));
                subRubList.add(new ItemMenu(PREFIX + " Midi-Pyrénées", "midi-pyrenees"));
                break;
            case "Auvergne-Rhône-Alpes":
                subRubList.add(new ItemMenu(PREFIX + " Alpes", "alpes"));
                subRubList.add(new ItemMenu(PREFIX + " Auvergne", "auvergne"));
                subRubList.add(new ItemMenu(PREFIX + " Rhône-Alpes", "rhone-alpes"));
                break;
            case "Provence-Alpes-Côte d'Azur":
                subRubList.add(new ItemMenu(PREFIX + " Côte d'Azur", "cote-d-azur"));
                subRubList.add(new ItemMenu(PREFIX + " Provence-Alpes", "provence-alpes"));
                break;
            case "Corse ViaStella":
                subRubList.add(new ItemMenu(PREFIX + " Corse ViaStella", "corse"));
                break;
            default:
                break;
        }
        return subRubList;
    }

    /**
     * Lists the old slugs under a merged key, the reverse of map, and returns an empty list for
     * keys not handled here.
     */
    public static List<String> getOldRegionTag(String tag) {
        List<String> subRubList = new ArrayList<String>();
        // Keys absent here, such as "bretagne", "paris-ile-de-france" and "pays-de-la-loire", fall
        // to default and give an empty list even though map holds them.
        switch (tag) {
            case "centre":
                subRubList.add(0, "centre");
                break;
            case "bourgogne":
                // The order here can differ from the menu order, e.g. "franche-comte" before
                // "bourgogne".
                subRubList.add(0, "franche-comte");
                subRubList.add(1, "bourgogne");
                break;
            case "haute-normandie":
                subRubList.add(0, "basse-normandie");
                subRubList.add(1, "haute-normandie");
                break;
            case "nord-pas-de-calais":
                subRubList.add(0, "nord-pas-de-calais");
                subRubList.add(1, "picardie");
                break;
            case "alsace":
                subRubList.add(0, "alsace");
                subRubList.add(1, "champagne-ardenne");
                subRubList.add(2, "lorraine");
                break;
            case "aquitaine":
                subRubList.add(0, "aquitaine");
                subRubList.add(1, "poitou-charentes");
                subRubList.add(2, "limousin");
                break;
            case "midi-pyrenees":
                subRubList.add(0, "languedoc-roussillon");
                subRubList.add(1, "midi-pyrenees");
                break;
            case "rhone-alpes":
                subRubList.add(0, "alpes");
                subRubList.add(1, "auvergne");
                subRubList.add(2, "rhone-alpes");
                break;
            case "provence-alpes":
                subRubList.add(0, "cote-d-azur");
                subRubList.add(1, "provence-alpes");
                break;
            case "corse":
                subRubList.add(0, "corse");
                break;
            default:
                break;
        }
        
        return subRubList;
    }

	
	/**
	 * Returns the shared static map itself, so changes a caller makes are seen everywhere.
	 */
	public static Map<String, String> getMappingTagList() {
		return tagName;
	}
	
	public static Map<String, String> getMappingIDList() {
		return map;
	}
	
	
	public static Map<String, String> getMappingNameList() {
		return mapName;
	}

}
