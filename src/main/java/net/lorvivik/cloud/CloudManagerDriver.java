package net.lorvivik.cloud;

import android.app.Activity;
import android.content.Intent;

import com.google.api.services.drive.Drive;

/**
 * What CloudManager asks of a cloud back end: the sign-in state, the enable switch and the
 * Drive service that the file calls go through.
 */
public interface CloudManagerDriver {
    boolean getGdcCloudEnabled();

    boolean getGdcLogined();

    boolean getGdcLoginedAnotherUser();

    Drive getGdcService();

    int AdmitUserChange();

    int CloudLogin();

    int CloudLogoff();

    int CloudLogout();

    int GetEnableCloud();

    int GetLoginCancelReason();

    int GetLogined();

    int GetUserChanged();

    void Initialize(Activity activity);

    boolean OnActivityResult(int requestCode, int resultCode, Intent data);

    void SetEnableCloud(int sw);

    int Synchronize();
}
