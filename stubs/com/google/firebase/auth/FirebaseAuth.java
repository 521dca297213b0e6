// Stand-in for Firebase Authentication: anonymous sign-in only; the signed-in user is kept for the
// process until signOut.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();
    private static FirebaseUser currentUser;

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    /** Null until signed in. */
    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    /** Signs in a new user with a random uid; as in Firebase, a signed-in user is returned again. */
    public Task<AuthResult> signInAnonymously() {
        FirebaseUser user;
        synchronized (FirebaseAuth.class) {
            if (currentUser == null) currentUser = new FirebaseUser(UUID.randomUUID().toString().replace("-", ""));
            user = currentUser;
        }
        return Tasks.<AuthResult>forResult(() -> user);
    }

    public void signOut() {
        currentUser = null;
    }
}
