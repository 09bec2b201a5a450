// Stand-in for the Facebook SDK's login: hands the sign-in activity's result to the registered callback.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {
    /** Returns false for results that are not the sign-in's. */
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManagerImpl();
        }
    }
}
