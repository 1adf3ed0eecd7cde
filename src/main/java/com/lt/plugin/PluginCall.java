package com.lt.plugin;

import androidx.appcompat.app.AppCompatActivity;

/** The Activity in which the loading app calls plug-ins; plug-ins use it as their Context. */
public class PluginCall extends AppCompatActivity {
}
