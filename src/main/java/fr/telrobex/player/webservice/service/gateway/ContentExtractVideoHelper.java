/*
 * Converts a parsed InfoOeuvre into a player Media, copying its id, its video's URL and live flag,
 * and its real duration.
 */
package fr.telrobex.player.webservice.service.gateway;

import fr.telrobex.player.core.error.FtvPlayerError;
import fr.telrobex.player.core.exception.FtvPlayerException;
import fr.telrobex.player.core.init.Media;
import fr.telrobex.player.webservice.model.InfoOeuvre;

public abstract class ContentExtractVideoHelper {

    /**
     * Null input fails with GioUnknowError and a missing video fails with GioVideoEmptyError.
     * Duration comes from InfoOeuvre.getRealDuration, not from Video.getDuration.
     */
    public static Media extract(InfoOeuvre infoOeuvre) throws FtvPlayerException {
        if (infoOeuvre == null) {
            throw new FtvPlayerException(FtvPlayerError.GioUnknowError, null);
        }
        if (infoOeuvre.getVideo() == null) {
            throw new FtvPlayerException(FtvPlayerError.GioVideoEmptyError, null);
        }
        Media media = new Media();
        media.setContentId(infoOeuvre.getId());
        media.setUrl(infoOeuvre.getVideo().getUrl());
        media.setDuration(infoOeuvre.getRealDuration());
        media.setLive(infoOeuvre.getVideo().isLive());
        return media;
    }
}
