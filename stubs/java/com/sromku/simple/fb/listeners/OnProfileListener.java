/* Stand-in for Simple Facebook's profile listener. */
package com.sromku.simple.fb.listeners;

import com.sromku.simple.fb.entities.Profile;

public interface OnProfileListener {
    void onFail(String reason);

    void onException(Throwable throwable);

    void onThinking();

    void onComplete(Profile profile);
}
