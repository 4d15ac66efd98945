/*
 * Reads one of three stored text settings (password, store code or login) from AppPreferences as a
 * Context-to-String function. EcolixCredentialWriter writes the same three keys. The shared
 * instances differ only in kind, which picks the key.
 */
package unnamed;

import android.content.Context;

import app.preferences.AppPreferences;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class EcolixCredentialReader extends Lambda<String> implements kotlin.jvm.functions.Function1<Context, String> {
    public static final EcolixCredentialReader login = new EcolixCredentialReader(2);
    public static final EcolixCredentialReader password = new EcolixCredentialReader(0);
    public static final EcolixCredentialReader storeCode = new EcolixCredentialReader(1);
    /**
     * Kind codes are 0 for password, 1 for store code and 2 for login; other values make invoke
     * throw.
     */
    public final int kind;

    @Override
    public final String invoke(Context obj) {
        switch (this.kind) {
            case 0:
                Context context = (Context) obj;
                Intrinsics.checkNotNullParameter(context, "context");
                // The string comes back straight from AppPreferences, with no trimming or default
                // applied here.
                return AppPreferences.INSTANCE.getString(context, "ECOLIX_PASSWORD");
            case 1:
                Context context2 = (Context) obj;
                Intrinsics.checkNotNullParameter(context2, "context");
                return AppPreferences.INSTANCE.getString(context2, "ECOLIX_STORE_CODE");
            case 2:
                Context context3 = (Context) obj;
                Intrinsics.checkNotNullParameter(context3, "context");
                return AppPreferences.INSTANCE.getString(context3, "ECOLIX_LOGIN");
            default:
                throw null;
        }
    }

    public EcolixCredentialReader(int kind) {
        super(1);
        this.kind = kind;
    }
}
