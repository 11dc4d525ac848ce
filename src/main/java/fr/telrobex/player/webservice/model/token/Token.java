package fr.telrobex.player.webservice.model.token;

import com.google.gson.annotations.SerializedName;

/**
 * The tokenizer's answer: {"url": "<signed url>"}.
 */
public class Token {

    @SerializedName("url")
    private String url;

    public String getUrl() {
        return url;
    }
}
