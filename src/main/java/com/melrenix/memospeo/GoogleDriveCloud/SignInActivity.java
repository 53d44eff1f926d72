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

import c.c.a.a.i.h;
import c.c.a.a.i.i;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.drive.DriveId;
import com.google.android.gms.drive.g;
import com.melrenix.memospeo.R;

import java.util.HashSet;
import java.util.Set;

public class SignInActivity extends AppCompatActivity implements GoogleApiClient.OnConnectionFailedListener, View.OnClickListener {

    private GoogleApiClient googleApiClient;

    private TextView accountTitle;
    private ProgressBar progressBar;
    private i<DriveId> driveFileCallback;

    GoogleSignInAccount signedInAccount;

    public SignInActivity() {
        new ResultCallback<g.b_2>() {
            @Override
            public void onResult(g.b_2 result) {
                if (!result.c().i()) {
                    Toast.makeText(getApplicationContext(), "Error while trying to create the folder", Toast.LENGTH_SHORT).show();
                    return;
                }
                Toast.makeText(getApplicationContext(), "Created a folder: " + result.e().n(), Toast.LENGTH_SHORT).show();
            }
        };
    }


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
    private void signOut() {
        c.c.a.a.b.a.a_2.f.b(googleApiClient)
                .a(new ResultCallback<Status>() {
                    @Override
                    public void onResult(Status status) {
                        updateAccountTitle(false);
                    }
                });
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
         switch (requestCode){
             case 0:
                 if (resultCode != RESULT_OK) {
                     Log.e("SignInActivity", "Sign-in failed.");
                     finish();
                     return;
                 }



                 h<GoogleSignInAccount> getAccountTask =
                         GoogleSignIn.getSignedInAccountFromIntent(data);
                 if (getAccountTask.e()) {
                     setupDriveAccount(getAccountTask.b());
                 } else {
                     Log.e("SignInActivity", "Sign-in failed.");
                     finish();
                 }

                 break;
            case 1:
               if (resultCode == RESULT_OK){
                   DriveId driveId = data.getParcelableExtra("response_drive_id");
                   driveFileCallback.a(driveId);
               }else {
                   driveFileCallback.a(new RuntimeException("Unable to open file"));
               }
               break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.title_account:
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

        GoogleSignInOptions.Builder signInOptionsBuilder =
                new GoogleSignInOptions.Builder(GoogleSignInOptions.p);

        signInOptionsBuilder.a(getString(R.string.server_client_id));
        signInOptionsBuilder.b();
        GoogleSignInOptions signInOptions =
                signInOptionsBuilder.a();


        // Build a GoogleApiClient with the sign-in API
        GoogleApiClient.Builder googleApiClientBuilder =
                new GoogleApiClient.Builder(this);
        googleApiClientBuilder.enableAutoManage(this,this);

        googleApiClientBuilder.addApi(c.c.a.a.b.a.a_2.e, signInOptions);
        googleApiClient = googleApiClientBuilder.a();

        // Reuse the last signed-in account if it has the Drive scopes, else start the sign-in flow
        signIn();

    }

    @Override
    public void onStart() {
        super.onStart();

        com.google.android.gms.common.api.g<GoogleSignInResult> pendingResult =
                c.c.a.a.b.a.a_2.f.c(googleApiClient);
        if (pendingResult.b()) {
            Log.d("SignInActivity", "Got cached sign-in");
            GoogleSignInResult result = pendingResult.a();
            handleSignInResult(result);
        } else {
            showProgress();

            pendingResult.a(new ResultCallback<GoogleSignInResult>() {
                @Override
                public void onResult(GoogleSignInResult signInResult) {
                    hideProgress();
                    handleSignInResult(signInResult);
                }
            });
        }
        googleApiClient.c();
    }

    protected void signIn() {
        final Set<Object> requiredScopes = new HashSet<>(2);
        requiredScopes.add(Drive.e);
        requiredScopes.add(Drive.f);

        final GoogleSignInAccount signInAccount =
                GoogleSignIn.getLastSignedInAccount(this);

        if (signInAccount != null && signInAccount.k().containsAll(requiredScopes)) {
                setupDriveAccount(signInAccount);


        } else {
            GoogleSignInOptions.Builder signInOptionsBuilder =
                    new GoogleSignInOptions.Builder(GoogleSignInOptions.p);
            signInOptionsBuilder.a(Drive.e);
            signInOptionsBuilder.a(Drive.f);
            GoogleSignInOptions signInOptions = signInOptionsBuilder.a();
            Intent signInIntent = GoogleSignIn.getClient(this, signInOptions).h();
            startActivityForResult(signInIntent, 0);
        }
    }
    private void setupDriveAccount(GoogleSignInAccount signInAccount) {
            Drive.a(getApplicationContext(),signInAccount);
            Drive.b(getApplicationContext(),signInAccount);
    }
    @Override
    public void onConnectionFailed( c.c.a.a.d.b_2 connectionResult) {
        Log.d("SignInActivity", "onConnectionFailed:" + connectionResult);
    }
    private void handleSignInResult(GoogleSignInResult result) {
        Log.d("SignInActivity", "handleSignInResult:" + result.b());


            if (result.b()) {
                // Signed in successfully, show authenticated UI.
                signedInAccount = result.a();
                accountTitle.setText(Html.fromHtml(getString(R.string.setting_database_2_1, " <font color=#0B6138><b>"+signedInAccount.g()+" </b></font>")));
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
        if (!signedIn) {
            accountTitle.setText(R.string.setting_database_2);
        }
    }

}
