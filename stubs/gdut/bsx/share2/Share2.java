// Stand-in for the share library gdut.bsx.share2 (its Share2 builder): sends one stream through the
// system's share chooser.
package gdut.bsx.share2;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Unlike the real Share2 library, which can also share plain text and send directly to a chosen
 * app component, this stub's builder holds only a stream URI, content type, title and request
 * code.
 */
public class Share2 {
    private final Builder mBuilder;

    private Share2(Builder builder) {
        mBuilder = builder;
    }

    /** Starts the chooser for the stream; the request code comes back in onActivityResult. */
    public void shareBySystem() {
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

        public Builder setContentType(String contentType) {
            mContentType = contentType;
            return this;
        }

        public Builder setOnActivityResult(int requestCode) {
            mRequestCode = requestCode;
            return this;
        }

        public Builder setShareFileUri(Uri uri) {
            mStream = uri;
            return this;
        }

        public Builder setTitle(String title) {
            mTitle = title;
            return this;
        }

        public Share2 build() {
            return new Share2(this);
        }
    }
}
