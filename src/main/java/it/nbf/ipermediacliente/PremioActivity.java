package it.nbf.ipermediacliente;

import android.os.Bundle;

/** Named by the menu and the home banners only: the standard screen frame with its title. */
public class PremioActivity extends FramedActivity {

    /**
     * The standard frame only; nothing is loaded here, so the screen opens even offline.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFrame(R.layout.plain_layout);
        // The result is not used because this screen requests nothing from the App-Server.
        checkOnline();
    }
}
