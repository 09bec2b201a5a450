/*
 * Uploads a user's profile picture to Firebase Storage and loads it back into an ImageView with
 * Picasso. Both directions build the same two-part location: a folder name from a string resource,
 * then the user's firebaseID. getReference walks that path segment by segment from the storage
 * root. Upload results go to an optional SuccessFailureHandler, while loads end quietly when no
 * download URL comes back. The folder name is read through NavigationManager's current activity,
 * which must be set first.
 */
package com.cyberen.airua.Managers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.widget.ImageView;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.squareup.picasso.Picasso;
import com.cyberen.airua.Interfaces.SuccessFailureHandler;
import com.cyberen.airua.ModelingClasses.AiruaUser;
import com.cyberen.airua.R;

import java.io.ByteArrayOutputStream;

public class StorageManager
{
    private static StorageManager instance;
    /**
     * Obtained once in the constructor; every reference starts from its root.
     */
    private FirebaseStorage storage;

    public StorageManager()
    {
        storage = FirebaseStorage.getInstance();
    }

    public static StorageManager getInstance()
    {
        if (instance == null)
        {
            instance = new StorageManager();
        }
        return instance;
    }

    /**
     * The picture is taken from the view's drawable, which must be a BitmapDrawable for the cast
     * to succeed. It is encoded as JPEG at quality 100 before upload.
     */
    public void uploadProfileImage(AiruaUser airuaUser, ImageView viewToUpload, final SuccessFailureHandler handler)
    {
        Context context = NavigationManager.getInstance().getCurrentActiveActivity();
        String[] path = new String[] { context.getString(R.string.storage_profile_image_string), airuaUser.firebaseID };

        viewToUpload.setDrawingCacheEnabled(true);
        viewToUpload.buildDrawingCache();

        Bitmap bitmap = ((BitmapDrawable) viewToUpload.getDrawable()).getBitmap();
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        byte[] data = baos.toByteArray();

        uploadData(path, data, handler);
    }

    public void loadImageIntoImageView(AiruaUser user, ImageView imageView)
    {
        Context context = NavigationManager.getInstance().getCurrentActiveActivity();
        String[] path = new String[] { context.getString(R.string.storage_profile_image_string), user.firebaseID };

        loadImageIntoImageView(path, imageView);
    }

    /**
     * Fetching the download URL is asynchronous, so the ImageView is filled only after it
     * completes. The view is left unchanged when the task fails or yields no URI.
     */
    public void loadImageIntoImageView(String[] path, final ImageView imageView)
    {
        StorageReference locationReference = getReference(path);
        locationReference.getDownloadUrl().addOnCompleteListener(new OnCompleteListener<Uri>()
        {
            @Override
            public void onComplete(@NonNull Task<Uri> task)
            {
                if (task.isSuccessful() == false || task.getResult() == null)
                {
                    return;
                }

                Picasso.get().load(task.getResult()).into(imageView);
            }
        });
    }

    /**
     * With a null or empty path, nothing is uploaded and the handler is never called. Otherwise
     * success and failure are each forwarded to the handler when one is given, and a null handler
     * is allowed.
     */
    private void uploadData(String[] path, byte[] data, final SuccessFailureHandler handler)
    {
        StorageReference locationReference = getReference(path);
        if (locationReference == null)
            return;

        UploadTask uploadTask = locationReference.putBytes(data);
        uploadTask.addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>()
        {
            @Override
            public void onSuccess(UploadTask.TaskSnapshot taskSnapshot)
            {
                if (handler == null)
                    return;

                handler.onSuccess();
            }
        }).addOnFailureListener(new OnFailureListener()
        {
            @Override
            public void onFailure(@NonNull Exception e)
            {
                if (handler == null)
                    return;

                handler.onFailure(e);
            }
        });
    }

    /**
     * For example, {"a", "b"} resolves to root/a/b. A null or empty array gives null rather than
     * the root itself.
     */
    private StorageReference getReference(String[] path)
    {
        if (path == null || path.length < 1)
            return null;

        StorageReference locationReference = storage.getReference();
        for (String s : path)
            locationReference = locationReference.child(s);

        return locationReference;
    }
}
