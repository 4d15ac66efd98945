/*
 * Stores a new value for one of three text settings (password, store code or login) through
 * AppPreferences. It is a two-argument function that takes a Context and a String and returns
 * Unit. Its kind codes and keys match EcolixCredentialReader, so the writer and reader instances
 * with the same name address the same preference.
 */
package unnamed;

import android.content.Context;

import app.preferences.AppPreferences;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.Unit;

public final class EcolixCredentialWriter extends Lambda<Unit> implements kotlin.jvm.functions.Function2<Context, String, Unit> {
    public static final EcolixCredentialWriter login = new EcolixCredentialWriter(2);
    public static final EcolixCredentialWriter password = new EcolixCredentialWriter(0);
    public static final EcolixCredentialWriter storeCode = new EcolixCredentialWriter(1);
    /**
     * 0 is password, 1 store code and 2 login; any other value throws without writing anything.
     */
    public final int kind;

    @Override
    public final Unit invoke(Context obj, String obj2) {
        switch (this.kind) {
            case 0:
                Context context = (Context) obj;
                String str = (String) obj2;
                Intrinsics.checkNotNullParameter(context, "context");
                // Both arguments are checked before setString, so a null new value throws and
                // leaves the stored value unchanged.
                Intrinsics.checkNotNullParameter(str, "newValue");
                AppPreferences.INSTANCE.setString(context, "ECOLIX_PASSWORD", str);
                return Unit.INSTANCE;
            case 1:
                Context context2 = (Context) obj;
                String str2 = (String) obj2;
                Intrinsics.checkNotNullParameter(context2, "context");
                Intrinsics.checkNotNullParameter(str2, "newValue");
                AppPreferences.INSTANCE.setString(context2, "ECOLIX_STORE_CODE", str2);
                return Unit.INSTANCE;
            case 2:
                Context context3 = (Context) obj;
                String str3 = (String) obj2;
                Intrinsics.checkNotNullParameter(context3, "context");
                Intrinsics.checkNotNullParameter(str3, "newValue");
                AppPreferences.INSTANCE.setString(context3, "ECOLIX_LOGIN", str3);
                return Unit.INSTANCE;
            default:
                throw null;
        }
    }

    public EcolixCredentialWriter(int kind) {
        // Arity 2 matches the Function2 signature, unlike the one-argument getters.
        super(2);
        this.kind = kind;
    }
}
