/*
 * Holds a social network name with its main tag and account, all public strings that default to
 * null, and prints them one per line.
 */
package fr.telrobex.regionsoutremer.backend.model;

public class SNSDico {
	public String socialNetwork;
	public String mainTag;
	public String account;

	public SNSDico(String socialNetwork, String mainTag, String account) {
		this.socialNetwork = socialNetwork;
		this.mainTag = mainTag;
		this.account = account;
	}

    public SNSDico(){
        this.socialNetwork = null;
        this.mainTag = null;
        this.account = null;
    }

	public String toString() {
		String out = "";
		out += "social network : " + this.socialNetwork + "\n";
		out += "main tag : " + this.mainTag + "\n";
		out += "account : " + this.account + "\n";
		return out;

	}
}
