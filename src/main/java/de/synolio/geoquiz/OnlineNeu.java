/*
 * Lets a logged-in player start online quiz games: it lists the player's friends from the server,
 * invites a typed or picked nickname, asks the server for a random opponent, and deletes friends.
 * Each server call runs in its own AsyncTask, which shows a progress dialog in onPreExecute, calls
 * Db in doInBackground and reacts on the UI thread in onPostExecute. The friend list is reloaded
 * on every onResume, after a deletion and after each invitation by nickname. A successful
 * invitation can lead to adding the opponent as a friend through addFriend, which then opens
 * OnlineStart. The outer progress field is shared by addFriend, deleteFriend and newGame, while
 * the list loader and the random search keep their own dialogs.
 */
package de.synolio.geoquiz;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OnlineNeu extends Activity implements View.OnClickListener{
    ImageButton btn_on_spieler, btn_on_zurueck, btn_zufall;
    /**
     * Dialog used by addFriend, deleteFriend and newGame; each of them replaces it in onPreExecute
     * and dismisses it in onPostExecute.
     */
    ProgressDialog progress;
    SessionManager session;
    /**
     * Holds only friend names; the IDs parsed from the server are not kept, so a row click passes
     * the displayed name to the tasks.
     */
    private ArrayAdapter<String> friendsArrayAdapter;
    Typeface tf;
    TextView title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Has to come before setContentView, because window features can't be requested once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_online_neu);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Loaded before initialize(), which applies this font to the title.
        tf = Typeface.createFromAsset(getAssets(), "fonts/Boogaloo-Regular.otf");
        MainActivity.register(this);

        session = new SessionManager(getApplicationContext());
        // Runs after setContentView because it looks up views in that layout.
        initialize();

        // With this constructor ArrayAdapter expects R.layout.device_name to be a TextView, into
        // which each name is written.
        friendsArrayAdapter = new ArrayAdapter<String>(this, R.layout.device_name);

        ListView friends = (ListView) findViewById(R.id.friends);
        friends.setAdapter(friendsArrayAdapter);
        friends.setOnItemClickListener(mFriendClickListener);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads the friend list whenever the screen comes to the front; a new task is made each
        // time because an AsyncTask can be executed only once.
        AsyncTaskRunner runner = new AsyncTaskRunner();
        runner.execute();
    }


    public void onClick(View v) {
        switch (v.getId()){
            // Same target as the hardware back key in onBackPressed: OnlineStart with the extra
            // "new" set to false.
            case R.id.btn_on_zuruck:  {
                Intent newGameScreen = new Intent(getApplicationContext(), OnlineStart.class);
                newGameScreen.putExtra("new", false);
                startActivity(newGameScreen);
                break;
            }

            case R.id.btn_on_spieler:  {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Spielernamen eingeben:");
                builder.setIcon(R.drawable.ic_launcher);
                final EditText input = new EditText(this);
                input.setHint("Spielername");
                builder.setView(input);
                builder.setPositiveButton("Spieler einladen", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int which) {

                        // An empty name still starts newGame, whose doInBackground skips the
                        // server call for length 0 and so ends in the not-found dialog.
                        String eingabe = input.getText().toString().trim();
                        new newGame().execute(eingabe);
                    }
                });
                builder.setNegativeButton("Abbrechen", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int which) {
                    }
                });
                // Not cancelable, so the dialog only closes through one of its two buttons.
                builder.setCancelable(false);
                AlertDialog alert = builder.create();
                alert.show();
                break;
            }

            case R.id.btn_zufall:  {
                // Passes the player's own id and name from the session; randomGame reads them in
                // that order as params[0] and params[1].
                new randomGame().execute(session.getUserDetails().get("id"), session.getUserDetails().get("name"));
                break;
            }
        }
    }

    private void initialize() {
        title = (TextView)findViewById(R.id.onlineneu);
        title.setTypeface(tf);
        btn_on_zurueck = (ImageButton)findViewById(R.id.btn_on_zuruck);
        btn_on_zurueck.setOnClickListener(this);

        btn_on_spieler = (ImageButton)findViewById(R.id.btn_on_spieler);
        btn_on_spieler.setOnClickListener(this);

        btn_zufall = (ImageButton)findViewById(R.id.btn_zufall);
        btn_zufall.setOnClickListener(this);
    }

    /**
     * Each row opens a choice dialog for that friend's name: invite to a new game, just close, or
     * delete the friend on the server, which then reloads the list.
     */
    private AdapterView.OnItemClickListener mFriendClickListener = new AdapterView.OnItemClickListener() {

        public void onItemClick(AdapterView<?> av, View v, int position, long id) {

            String item = (String) av.getItemAtPosition(position);
                        AlertDialog.Builder b = new AlertDialog.Builder(OnlineNeu.this);
                        b.setIcon(R.drawable.ic_launcher);
                        b.setMessage("Was möchtest Du mit " + item + " machen?")
                                .setCancelable(false).setPositiveButton("Neues Spiel", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                new newGame().execute(item);
                            }
                        })
                                .setNeutralButton("Zurück", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                    }
                                })
                                .setNegativeButton("Löschen", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        // Own id first, friend name second, matching the order
                                        // deleteFriend reads its params.
                                        String myid = session.getUserDetails().get("id");
                                        new deleteFriend().execute(myid, item);
                                    }
                                });
                        AlertDialog alert = b.create();
                        alert.show();
        }
    };

    @Override
    public void onBackPressed() {
        // Instead of finishing, opens OnlineStart with "new" false, the same target as the back
        // button and the invitation OK paths.
        Intent newGameScreen = new Intent(getApplicationContext(), OnlineStart.class);
        newGameScreen.putExtra("new", false);
        startActivity(newGameScreen);
    }

    /**
     * Loads the friend list: the request only stores the raw response in result off the UI thread;
     * parsing and adapter changes happen in onPostExecute on the UI thread.
     */
    private class AsyncTaskRunner extends AsyncTask<String, String, String> {
        // Its own dialog: a reload may overlap another task's dialog.
        ProgressDialog progress;
        String result = "";
        JSONArray friends;
        String friend = "";
        String id = "";

        @Override
        protected String doInBackground(String... params) {
            // The id comes from the session here; the params passed to execute() are not used.
            String id = session.getUserDetails().get("id");
            result = Db.getFriends(id);
            return null;
        }

        @Override
        protected void onPreExecute() {
            progress = new ProgressDialog(OnlineNeu.this);
            progress.setTitle("Bitte warten...");
            progress.setMessage("Freundesliste wird geladen");
            progress.show();
            // Clears the list before loading, so names from an earlier load are not shown twice.
            friendsArrayAdapter.clear();
        }

        @Override
        protected void onPostExecute(final String msg) {
            try {
                // Expects an array whose elements each hold a "Friends" object with "Friend" and
                // "ID" strings; for example [{"Friends":{"Friend":"player1","ID":"7"}}] adds one
                // row "player1".
                friends = new JSONArray(result);
                for(int i = 0; i < friends.length(); i++) {
                    JSONObject innerObject = friends.getJSONObject(i).getJSONObject("Friends");
                    friend = innerObject.getString("Friend");
                    id = innerObject.getString("ID");
                    friendsArrayAdapter.add(friend);
                }
            } catch (JSONException e) {
                // On a parse error, rows added before the bad element stay in the list, and the
                // dialog is still dismissed below.
                Log.e(" log_tag ", " Error parsing data "+e.toString());
            }
            progress.dismiss();
        }
    }

    /**
     * Adds a nickname to the player's friends on the server, then leaves for OnlineStart, so this
     * screen's list is not refreshed afterwards.
     */
    private class addFriend extends AsyncTask<String, String, String> {
        String my_id = "";
        String nickname = "";

        @Override
        protected String doInBackground(String... params) {
            // Callers pass (own id, nickname) in this order.
            my_id = params[0];
            nickname = params[1];
            Db.addFriend(my_id, nickname);
            return null;
        }

        @Override
        protected void onPreExecute() {
            progress = new ProgressDialog(OnlineNeu.this);
            progress.setTitle("Bitte warten...");
            progress.setMessage("Spieler wird hinzugefügt");
            progress.show();
        }

        @Override
        protected void onPostExecute(final String msg) {
            progress.dismiss();
            Intent newGameScreen = new Intent(getApplicationContext(), OnlineStart.class);
            newGameScreen.putExtra("new", false);
            startActivity(newGameScreen);
        }

    }

    /**
     * Deletes a friend and, once done, starts a fresh AsyncTaskRunner so the removed name drops
     * out of the list.
     */
    private class deleteFriend extends AsyncTask<String, String, String> {
        String my_id = "";
        String nickname = "";

        @Override
        protected String doInBackground(String... params) {
            my_id = params[0];
            nickname = params[1];
            Db.deleteFriend(my_id, nickname);
            return null;
        }

        @Override
        protected void onPreExecute() {
            progress = new ProgressDialog(OnlineNeu.this);
            progress.setTitle("Bitte warten...");
            progress.setMessage("Spieler wird gelöscht");
            progress.show();
        }

        @Override
        protected void onPostExecute(final String msg) {
            progress.dismiss();
            AsyncTaskRunner runner = new AsyncTaskRunner();
            runner.execute();
        }
    }

    /**
     * Invites a player by nickname. The server answer is an array where index 0 tells whether the
     * invitation worked and index 1 whether that player is already a friend; both are compared
     * with "true" ignoring case.
     */
    private class newGame extends AsyncTask<String, String, String> {
        String nickname = "";
        boolean result = false;
        boolean isfriend = false;

        @Override
        protected String doInBackground(String... params) {
            nickname = params[0];
            // An empty name skips the request, leaving result false.
            if(nickname.length()>0) {
                String my_id = session.getUserDetails().get("id");
                String[] r = Db.newGame(nickname, my_id, Einstellungen.onlineAlphabet());
                if (r[0].equalsIgnoreCase("true")) {
                    result = true;
                    // r[1] is read only after r[0] was "true".
                    if(r[1].equalsIgnoreCase("true")) {
                        isfriend = true;
                    }
                } else {
                    result = false;
                }
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            progress = new ProgressDialog(OnlineNeu.this);
            progress.setTitle("Bitte warten...");
            progress.setMessage("Spieler wird gesucht und eingeladen");
            progress.show();
        }

        @Override
        protected void onPostExecute(final String msg) {
            progress.dismiss();
            AlertDialog.Builder b = new AlertDialog.Builder(OnlineNeu.this);
            b.setIcon(R.drawable.ic_launcher).setCancelable(false);

            // Three outcomes: an invited friend (OK opens OnlineStart), an invited non-friend (Ja
            // adds the friend through addFriend, which then opens OnlineStart; Nein opens it
            // directly), or failure (OK just closes the dialog).
            if (result) {
                if(isfriend) {
                    b.setMessage("Du hast '" + nickname + "' erfolgreich zu einer neuen Partie eingeladen! ");
                    b.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            Intent newGameScreen = new Intent(getApplicationContext(), OnlineStart.class);
                            newGameScreen.putExtra("new", false);
                            startActivity(newGameScreen);
                        }
                    });
                } else {
                    b.setMessage("Du hast '" + nickname + "' erfolgreich zu einer neuen Partie eingeladen! \n\nMöchtest du " + nickname + " auch als Freund hinzufügen?");
                    b.setPositiveButton("Ja", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            String my_id = session.getUserDetails().get("id");
                            new addFriend().execute(my_id, nickname);
                        }
                    });
                    b.setNegativeButton("Nein", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            Intent newGameScreen = new Intent(getApplicationContext(), OnlineStart.class);
                            newGameScreen.putExtra("new", false);
                            startActivity(newGameScreen);
                        }
                    });
                }
                AlertDialog alert = b.create();
                alert.show();
            } else {
                b.setMessage("Es wurde leider kein Spieler mit dem Nicknamen '" + nickname + "' gefunden oder du spielst aktuell eine Partie gegen " + nickname + "!")
                        .setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
                AlertDialog alert = b.create();
                alert.show();
            }
            // Calls onResume directly to start another friend list reload while the result dialog
            // is shown.
            onResume();
        }
    }

    /**
     * Asks the server for a random opponent; on success r[1] holds the opponent's name, which the
     * dialog shows and addFriend uses if the player answers Ja.
     */
    private class randomGame extends AsyncTask<String, String, String> {
        /**
         * Own dialog rather than the shared progress field, so a task started during the search
         * cannot replace the one this task dismisses.
         */
        ProgressDialog pro;
        String my_id = "";
        String nickname = "";
        boolean result = false;
        String gegner = "";

        @Override
        protected String doInBackground(String... params) {
            my_id = params[0];
            nickname = params[1];
            // Db.randomGame takes the name first and the id second, the reverse of the order the
            // params arrive in.
            String[] r = Db.randomGame(nickname, my_id, Einstellungen.onlineAlphabet());
            if(r[0].equalsIgnoreCase("true"))
            {
                result = true;
                gegner = r[1];
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            pro = new ProgressDialog(OnlineNeu.this);
            pro.setTitle("Bitte warten...");
            pro.setMessage("Spieler wird gesucht und eingeladen");
            pro.show();
        }

        @Override
        protected void onPostExecute(final String msg) {
            pro.dismiss();
            final AlertDialog.Builder b = new AlertDialog.Builder(OnlineNeu.this);
            b.setIcon(R.drawable.ic_launcher).setCancelable(false);
            // Unlike newGame, no branch here reloads the list; Nein only closes the dialog, and
            // only Ja leaves the screen, through addFriend.
            if(result==false)
            {
                b.setMessage("Es wurde leider kein Spieler gefunden!");
                b.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {}});
            } else {
                b.setMessage("Du hast '" + gegner + "' zu einer neuen Partie eingeladen! \n\nMöchtest du " + gegner + " auch als Freund hinzufügen?");
                b.setPositiveButton("Ja", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        String my_id = session.getUserDetails().get("id");
                        new addFriend().execute(my_id, gegner);
                    }});
                b.setNegativeButton("Nein", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {}});
            }
            AlertDialog alert = b.create();
            alert.show();
        }
    }

} // EOF
