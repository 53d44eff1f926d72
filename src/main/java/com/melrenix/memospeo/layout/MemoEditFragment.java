package com.melrenix.memospeo.layout;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.Timer;

/**
 * Adds or edits a deadline ("SCADENZA"), an appointment ("IMPEGNO") or a note ("APPUNTO").
 * Arguments: "TIPO INSERIMENTO" (type), "EDIT" (SCADENZA id), "EDIT_APPUNTO" (APPUNTO id).
 */
public class MemoEditFragment extends Fragment {
    // Voice-note clock, advanced by ClockTimerTask / ClockUpdateRunnable.
    int seconds, minutes, hours;
    String audioPath = "";
    TextView timerText;
    MediaPlayer player;
    boolean isHidden;
    View flagIcon, iconView2, iconView;
    Timer recordTimer;

    String tipoInserimento = "SCADENZA";
    int editId = -1;
    int editAppuntoId = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            tipoInserimento = args.getString("TIPO INSERIMENTO", tipoInserimento);
            editId = args.getInt("EDIT", -1);
            editAppuntoId = args.getInt("EDIT_APPUNTO", -1);
        }
    }
}
