/*
 * Signs the user into a Google account with the Drive file and app-folder scopes and shows the
 * account name in a clickable title. onCreate builds a GoogleApiClient with the sign-in API and
 * then calls signIn. signIn reuses the last signed-in account when it already holds both Drive
 * scopes; otherwise it launches the interactive sign-in under request code 0, whose result
 * onActivityResult hands to setupDriveAccount or answers by finishing the activity. onStart also
 * tries a silent sign-in through the client and writes the outcome into the title, showing the
 * progress bar while it waits. Tapping the title signs in or out depending on the text it
 * currently shows.
 */
package com.melrenix.memospeo.GoogleDriveCloud;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.drive.DriveId;
import com.google.android.gms.drive.DriveFolder;
import com.melrenix.memospeo.R;

import java.util.HashSet;
import java.util.Set;

public class SignInActivity extends AppCompatActivity implements GoogleApiClient.OnConnectionFailedListener, View.OnClickListener {

    /**
     * Built in onCreate with the sign-in API and auto-managed by this activity; onStart and
     * signOut both go through it, so it must exist before either runs.
     */
    private GoogleApiClient googleApiClient;

    private TextView accountTitle;
    private ProgressBar progressBar;
    /**
     * Completed in onActivityResult for request code 1: on RESULT_OK with the DriveId from the
     * response_drive_id extra, otherwise with a RuntimeException.
     */
    private TaskCompletionSource<DriveId> driveFileCallback;

    /**
     * Set only by handleSignInResult after a successful silent sign-in.
     */
    GoogleSignInAccount signedInAccount;

    public SignInActivity() {
        new ResultCallback<DriveFolder.DriveFolderResult>() {
            @Override
            public void onResult(DriveFolder.DriveFolderResult result) {
                if (!result.getStatus().isSuccess()) {
                    Toast.makeText(getApplicationContext(), "Error while trying to create the folder", Toast.LENGTH_SHORT).show();
                    return;
                }
                Toast.makeText(getApplicationContext(), "Created a folder: " + result.getDriveFolder().getDriveId(), Toast.LENGTH_SHORT).show();
            }
        };
    }


    /**
     * Looks the bar up again while the field is null, so the silent sign-in callback from onStart
     * can hide it even if the field was never assigned.
     */
    private void hideProgress() {
        if (progressBar == null) {
            progressBar = (ProgressBar) findViewById(R.id.progressbar);
        }

        progressBar.setVisibility(View.INVISIBLE);
    }
    private void showProgress() {
        if (progressBar == null) {
            progressBar = (ProgressBar) findViewById(R.id.progressbar);
        }
        progressBar.setVisibility(View.VISIBLE);
    }
    /**
     * The title is reset to the signed-out text once the call returns, whatever the returned
     * status says.
     */
    private void signOut() {
        com.google.android.gms.auth.api.Auth.GoogleSignInApi.signOut(googleApiClient)
                .setResultCallback(new ResultCallback<Status>() {
                    @Override
                    public void onResult(Status status) {
                        updateAccountTitle(false);
                    }
                });
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
         // Code 0 is the interactive sign-in started by signIn; code 1 carries a Drive file choice
         // that completes driveFileCallback.
         switch (requestCode){
             case 0:
                 // A cancelled or failed sign-in closes the activity instead of leaving it open
                 // without an account.
                 if (resultCode != RESULT_OK) {
                     Log.e("SignInActivity", "Sign-in failed.");
                     finish();
                     return;
                 }



                 Task<GoogleSignInAccount> getAccountTask =
                         GoogleSignIn.getSignedInAccountFromIntent(data);
                 // The task is read synchronously. A successful result goes to setupDriveAccount;
                 // anything else is logged and finishes the activity, the same as a cancel.
                 if (getAccountTask.isSuccessful()) {
                     setupDriveAccount(getAccountTask.getResult());
                 } else {
                     Log.e("SignInActivity", "Sign-in failed.");
                     finish();
                 }

                 break;
            case 1:
               if (resultCode == RESULT_OK){
                   DriveId driveId = data.getParcelableExtra("response_drive_id");
                   driveFileCallback.setResult(driveId);
               }else {
                   driveFileCallback.setException(new RuntimeException("Unable to open file"));
               }
               break;
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.title_account:
                // The title text acts as state. While it equals the signed-out string
                // setting_database_2, a tap signs in; once handleSignInResult has replaced it with
                // the account name, a tap signs out.
                if(accountTitle.getText().equals(getResources().getString(R.string.setting_database_2))){
                    signIn();
                }else {
                    signOut();
                }
                break;
            case R.id.text_backup:
                break;
            case R.id.text_restore:
                Thread restore = new Thread(new Runnable() {
                    @Override
                    public void run() {

                    }
                });
                restore.start();
                break;
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_sync);
        // Set up view listeners
        accountTitle = (TextView) findViewById(R.id.title_account);
        accountTitle.setOnClickListener(this);

        findViewById(R.id.text_backup).setOnClickListener(this);
        findViewById(R.id.text_restore).setOnClickListener(this);
        progressBar = (ProgressBar) findViewById(R.id.progressbar);

        // These options ask for an ID token for server_client_id and for the email, and the client
        // uses them for the silent sign-in in onStart. The interactive flow in signIn builds
        // separate options that request the Drive scopes instead.
        GoogleSignInOptions.Builder signInOptionsBuilder =
                new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN);

        signInOptionsBuilder.requestIdToken(getString(R.string.server_client_id));
        signInOptionsBuilder.requestEmail();
        GoogleSignInOptions signInOptions =
                signInOptionsBuilder.build();


        // Build a GoogleApiClient with the sign-in API
        GoogleApiClient.Builder googleApiClientBuilder =
                new GoogleApiClient.Builder(this);
        // Auto-management ties the client's connection to this activity's lifecycle and routes
        // connection failures to onConnectionFailed.
        googleApiClientBuilder.enableAutoManage(this,this);

        googleApiClientBuilder.addApi(com.google.android.gms.auth.api.Auth.GOOGLE_SIGN_IN_API, signInOptions);
        googleApiClient = googleApiClientBuilder.build();

        // Reuse the last signed-in account if it has the Drive scopes, else start the sign-in flow
        signIn();

    }

    @Override
    public void onStart() {
        super.onStart();

        // When a cached sign-in is available, silentSignIn returns a result that is already done
        // and is handled at once. Otherwise the progress bar stays visible until the callback
        // delivers the result.
        com.google.android.gms.common.api.OptionalPendingResult<GoogleSignInResult> pendingResult =
                com.google.android.gms.auth.api.Auth.GoogleSignInApi.silentSignIn(googleApiClient);
        if (pendingResult.isDone()) {
            Log.d("SignInActivity", "Got cached sign-in");
            GoogleSignInResult result = pendingResult.get();
            handleSignInResult(result);
        } else {
            showProgress();

            pendingResult.setResultCallback(new ResultCallback<GoogleSignInResult>() {
                @Override
                public void onResult(GoogleSignInResult signInResult) {
                    hideProgress();
                    handleSignInResult(signInResult);
                }
            });
        }
        googleApiClient.connect();
    }

    protected void signIn() {
        // The set holds Scope objects so containsAll can compare them with the account's granted
        // scopes. A null account, or one missing either Drive scope, falls through to the
        // interactive flow.
        final Set<Object> requiredScopes = new HashSet<>(2);
        requiredScopes.add(Drive.SCOPE_FILE);
        requiredScopes.add(Drive.SCOPE_APPFOLDER);

        final GoogleSignInAccount signInAccount =
                GoogleSignIn.getLastSignedInAccount(this);

        if (signInAccount != null && signInAccount.getGrantedScopes().containsAll(requiredScopes)) {
                setupDriveAccount(signInAccount);


        } else {
            GoogleSignInOptions.Builder signInOptionsBuilder =
                    new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN);
            signInOptionsBuilder.requestScopes(Drive.SCOPE_FILE);
            signInOptionsBuilder.requestScopes(Drive.SCOPE_APPFOLDER);
            GoogleSignInOptions signInOptions = signInOptionsBuilder.build();
            // The result comes back to onActivityResult under request code 0.
            Intent signInIntent = GoogleSignIn.getClient(this, signInOptions).getSignInIntent();
            startActivityForResult(signInIntent, 0);
        }
    }
    /**
     * Receives either the last signed-in account, which already holds both Drive scopes, or the
     * account returned by the sign-in intent.
     */
    private void setupDriveAccount(GoogleSignInAccount signInAccount) {
            Drive.getDriveClient(getApplicationContext(),signInAccount);
            Drive.getDriveResourceClient(getApplicationContext(),signInAccount);
    }
    @Override
    public void onConnectionFailed( com.google.android.gms.common.ConnectionResult connectionResult) {
        // Failures are only logged; the title and the progress bar are left unchanged.
        Log.d("SignInActivity", "onConnectionFailed:" + connectionResult);
    }
    private void handleSignInResult(GoogleSignInResult result) {
        Log.d("SignInActivity", "handleSignInResult:" + result.isSuccess());


            if (result.isSuccess()) {
                // Signed in successfully, show authenticated UI.
                signedInAccount = result.getSignInAccount();
                // The display name is inserted into setting_database_2_1 in bold dark green
                // through Html.fromHtml. Because the text then no longer equals the signed-out
                // string, the next title tap signs out.
                accountTitle.setText(Html.fromHtml(getString(R.string.setting_database_2_1, " <font color=#0B6138><b>"+signedInAccount.getDisplayName()+" </b></font>")));
                updateAccountTitle(true);
            } else {

                updateAccountTitle(false);
            }


    }

    /**
     * Resets the account title when no account is signed in
     *
     */
    private void updateAccountTitle(boolean signedIn) {
        // Only the signed-out case changes the text; true leaves whatever handleSignInResult
        // wrote.
        if (!signedIn) {
            accountTitle.setText(R.string.setting_database_2);
        }
    }

}
