// Stand-in for the Facebook SDK's CallbackManager: the login and dialog stand-ins answer without starting an
// activity, so no activity result is ever theirs to handle.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return (requestCode, resultCode, data) -> false;
        }
    }
}
