// Stand-in for Picasso under its obfuscated name (com.e.a.t): hands each call on to Picasso 2.5.2.
package com.e.a;

import android.content.Context;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;

public class t {
    private final Picasso picasso;

    private t(Picasso picasso) {
        this.picasso = picasso;
    }

    public static t a(Context context) {
        return new t(Picasso.with(context));
    }

    public Request a(String path) {
        return new Request(picasso.load(path));
    }

    public Request a(File file) {
        return new Request(picasso.load(file));
    }

    public static class Request {
        private final RequestCreator creator;

        Request(RequestCreator creator) {
            this.creator = creator;
        }

        /** Placeholder. */
        public Request b(int resId) {
            creator.placeholder(resId);
            return this;
        }

        /** Error image. */
        public Request a(int resId) {
            creator.error(resId);
            return this;
        }

        /** Centre crop. */
        public Request c() {
            creator.centerCrop();
            return this;
        }

        /** Resize. */
        public Request a(int width, int height) {
            creator.resize(width, height);
            return this;
        }

        /** Into. */
        public void a(ImageView target) {
            creator.into(target);
        }
    }
}
