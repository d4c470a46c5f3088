package com.ixvevel.np.shared.ui.activity;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ixvevel.np.core.di.NewTaskContext;

public class FragmentContentActivity extends FragmentHostActivity {

    /**
     * fragmentName and floatingArgsIdentifier are put last, so they override the same keys in
     * args.
     */
    public static Intent createIntent(Context context, Bundle args, String fragmentName, int floatingArgsIdentifier) {
        Intent intent = new Intent(context, FragmentContentActivity.class);
        if (args != null) {
            intent.putExtras(args);
        }
        intent.putExtra("fragmentName", fragmentName);
        intent.putExtra("floatingArgsIdentifier", floatingArgsIdentifier);
        return intent;
    }

    public static void start(Context ctx, Bundle args, String fragmentName, int floatingArgsIdentifier) {
        startWithPendingIntent(ctx, args, fragmentName, floatingArgsIdentifier, null);
    }

    /**
     * A null context is ignored; the pending intent is attached only when one is given.
     */
    public static void startWithPendingIntent(Context ctx, Bundle args, String fragmentName, int floatingArgsIdentifier, PendingIntent pi) {
        if (ctx != null) {
            Intent intent = createIntent(ctx, args, fragmentName, floatingArgsIdentifier);
            if (pi != null) {
                intent.putExtra("pi", pi);
            }
            // Contexts marked as NewTaskContext get a new task so the start does not need an
            // activity stack.
            if ((ctx instanceof NewTaskContext)) {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            ctx.startActivity(intent);

        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        initFragment(bundle);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
