/*
 * Abstract OFFLINE-typed video whose subclasses supply a local path, stored content infos and an
 * optional expiry date. ContentRetriever reads these to build the Media, and rejects the video
 * once that date has passed.
 */
package fr.telrobex.player.core.init;

import android.content.Context;

import fr.telrobex.player.core.video.ContentType;
import fr.telrobex.player.webservice.model.InfoOeuvre;

import java.util.Date;

public abstract class FtvVideoOffline extends FtvVideo {

    protected FtvVideoOffline(String title, String value) {
        super(Type.OFFLINE, title, value, null);
    }

    protected FtvVideoOffline(String title, String value, ContentType contentType) {
        super(Type.OFFLINE, title, value, contentType, null);
    }

    public abstract void onPrepare(Context context);

    public abstract String getLocalPath(Context context);

    public abstract InfoOeuvre getInfos(Context context);

    public abstract Date getExpireDate();

    public abstract void onFinish(Context context);

}
