/*
 * Receives the outcome of an ActuQuestion list request: the list with its request path, or an
 * error signal carrying no data.
 */
package fr.telrobex.regionsoutremer.backend.request.callback;

import fr.telrobex.regionsoutremer.backend.model.ActuQuestion;

import java.util.ArrayList;

public interface ActuQuestionRequestCallback {
    void onReceveidActuQuestion(ArrayList<ActuQuestion> actuQuestionList, String path);
    void onError();
}
