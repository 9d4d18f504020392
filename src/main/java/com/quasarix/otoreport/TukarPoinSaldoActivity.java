package com.quasarix.otoreport;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Opened from the menus; its own screen is not part of this code.
 */
public class TukarPoinSaldoActivity extends AppCompatActivity {
}
