package api.stupidsid.studyresources.utils;

import android.content.Context;

/**
 * Where downloaded papers are kept: a subject's papers lie in getExternalFilesDir(null) +
 * getRootFolder() + subjectId, one file per paper id.
 */
public class Helper {

    public Helper(Context context) {
    }

    public String getRootFolder() {
        return "/papers/";
    }
}
