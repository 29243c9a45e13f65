// Stand-in for the share library gdut.bsx.share2 (its Share2 builder, with the obfuscated letters
// ShareCenter calls): sends one stream through the system's share chooser.
package gdut.bsx.share2;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class Share2 {
    private final Builder mBuilder;

    private Share2(Builder builder) {
        mBuilder = builder;
    }

    /** Starts the chooser for the stream; the request code comes back in onActivityResult. */
    public void c() {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType(mBuilder.mContentType);
        send.putExtra(Intent.EXTRA_STREAM, mBuilder.mStream);
        send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Intent chooser = Intent.createChooser(send, mBuilder.mTitle);
        if (mBuilder.mRequestCode != -1) {
            mBuilder.mActivity.startActivityForResult(chooser, mBuilder.mRequestCode);
        } else {
            mBuilder.mActivity.startActivity(chooser);
        }
    }

    public static class Builder {
        private final Activity mActivity;
        private String mContentType = "*/*";
        private int mRequestCode = -1;
        private Uri mStream;
        private String mTitle;

        public Builder(Activity activity) {
            mActivity = activity;
        }

        /** content type */
        public Builder b(String contentType) {
            mContentType = contentType;
            return this;
        }

        /** request code */
        public Builder c(int requestCode) {
            mRequestCode = requestCode;
            return this;
        }

        /** stream URI */
        public Builder d(Uri uri) {
            mStream = uri;
            return this;
        }

        /** chooser title */
        public Builder e(String title) {
            mTitle = title;
            return this;
        }

        /** build */
        public Share2 a() {
            return new Share2(this);
        }
    }
}
