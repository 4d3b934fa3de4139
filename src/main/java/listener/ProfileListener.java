/*
 * Callback that receives a single ProfileData value.
 */
package listener;

import model.ProfileData;

public interface ProfileListener {

    void onProfile(ProfileData profileData);
}
