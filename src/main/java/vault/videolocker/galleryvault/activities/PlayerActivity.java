package vault.videolocker.galleryvault.activities;

import androidx.appcompat.app.AppCompatActivity;

/** The video player's screen (player issue): opened with the video's file URI as the intent's data. */
public class PlayerActivity extends AppCompatActivity {
}
