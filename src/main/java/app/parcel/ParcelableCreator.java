/*
 * Parcelable.Creator shared by many types, where the integer kind fixed at construction picks both
 * the type built and the array type made. createFromParcel must read fields in exactly the order
 * and width the matching writer used: an int read where a string was written shifts every later
 * field. newArray must return the same element type that createFromParcel returns for that kind.
 * Kinds 0 to 26 have their own branches, and every other value falls to the default branch in both
 * methods.
 */
package app.parcel;

import V.k_2;

import android.content.Intent;
import android.content.IntentSender;
import android.graphics.Bitmap;
import android.media.MediaDescription;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.ResultReceiver;
import android.support.v4.media.MediaBrowserCompat$MediaItem;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.RatingCompat;
import android.support.v4.media.session.MediaSessionCompat$QueueItem;
import android.support.v4.media.session.MediaSessionCompat$ResultReceiverWrapper;
import android.support.v4.media.session.MediaSessionCompat$Token;
import android.support.v4.media.session.ParcelableVolumeInfo;
import android.support.v4.media.session.PlaybackStateCompat;

import androidx.versionedparcelable.ParcelImpl;

import F0.c_2;

import c0.K;
import c0.O_2;
import c0.T_2;

import com.google.android.material.datepicker.n_2;

import d.i;

import java.util.ArrayList;
import java.util.Locale;

import k0.k0_2;
import k0.l0_2;
import k0.z_2;

import n.M_2;

/**
 * One {@link Parcelable.Creator} serving many parcelable types, selected by {@code kind}.
 */
public final class ParcelableCreator implements Parcelable.Creator {
    /**
     * Chooses the branch in both createFromParcel and newArray, so one instance always yields one
     * type.
     */
    public final int kind;

    public ParcelableCreator(int kind) {
        this.kind = kind;
    }

    /**
     * Each branch consumes exactly the parcel bytes of one object, leaving the parcel positioned
     * at the next value.
     */
    @Override
    public final Object createFromParcel(Parcel parcel) {
        switch (kind) {
            case 0:
                {
                    // The constructor reads its own part first, and the Integer is read after it.
                    // readValue may return null, which the cast keeps.
                    c_2 state = new c_2(parcel);
                    state.a = (Integer) parcel.readValue(c_2.class.getClassLoader());
                    return state;
                }
            case 1:
                {
                    k_2 state = new k_2(parcel);
                    state.a = parcel.readInt();
                    return state;
                }
            case 2:
                {
                    // Reads a binder and wraps it for use as a callback, or leaves the callback
                    // null when a null binder was written.
                    a.d_2 receiver = new a.d_2();
                    IBinder binder = parcel.readStrongBinder();
                    a.b_2 callback = null;
                    if (binder != null) {
                        IInterface localInterface = binder.queryLocalInterface(a.b_2.a_3);
                        // A same-process implementation is used directly, which avoids a proxy.
                        if (localInterface != null && localInterface instanceof a.b_2) {
                            callback = (a.b_2) localInterface;
                        } else {
                            // No local implementation: talk to the binder through a proxy
                            a.a_2 proxy = new a.a_2();
                            callback = proxy;
                            proxy.b = binder;
                        }
                    }
                    receiver.a = callback;
                    return receiver;
                }
            case 3:
                return new MediaBrowserCompat$MediaItem(parcel);
            case 4:
                {
                    // Reads a framework MediaDescription and copies its fields into the compat
                    // form, returning null if the framework reader gives null.
                    Object descriptionObject = MediaDescription.CREATOR.createFromParcel(parcel);
                    MediaDescriptionCompat result = null;
                    if (descriptionObject != null) {
                        MediaDescription description = (MediaDescription) descriptionObject;
                        String mediaId = description.getMediaId();
                        CharSequence title = description.getTitle();
                        CharSequence subtitle = description.getSubtitle();
                        CharSequence descriptionText = description.getDescription();
                        Bitmap iconBitmap = description.getIconBitmap();
                        Uri iconUri = description.getIconUri();
                        Bundle extras = description.getExtras();
                        Uri mediaUri;
                        if (extras != null) {
                            // The class loader is set on the Bundle before getParcelable, so the
                            // stored Uri can be unmarshalled.
                            extras.setClassLoader(android.support.v4.media.session.a_2.class.getClassLoader());
                            mediaUri = (Uri) extras.getParcelable("android.support.v4.media.description.MEDIA_URI");
                        } else {
                            mediaUri = null;
                        }
                        if (mediaUri != null) {
                            // If the extras held only the media-URI and null-bundle keys, size 2,
                            // they were added just to carry the URI and become null. Otherwise
                            // both keys are removed and the rest are kept. For example,
                            // {MEDIA_URI, "x"} becomes {"x"}.
                            if (extras.containsKey("android.support.v4.media.description.NULL_BUNDLE_FLAG")
                                    && extras.size() == 2) {
                                extras = null;
                            } else {
                                extras.remove("android.support.v4.media.description.MEDIA_URI");
                                extras.remove("android.support.v4.media.description.NULL_BUNDLE_FLAG");
                            }
                        }
                        // A URI found in the extras wins, and the framework's own media URI is the
                        // fallback.
                        Uri uri = mediaUri != null ? mediaUri : description.getMediaUri();
                        MediaDescriptionCompat compat = new MediaDescriptionCompat(mediaId, title, subtitle,
                                descriptionText, iconBitmap, iconUri, extras, uri);
                        result = compat;
                        // The framework object is kept in field i next to the copy.
                        compat.i = descriptionObject;
                    }
                    return result;
                }
            case 5:
                return new MediaMetadataCompat(parcel);
            case 6:
                {
                    // The style int is read before the float value, matching the write order.
                    int ratingStyle = parcel.readInt();
                    float ratingValue = parcel.readFloat();
                    return new RatingCompat(ratingStyle, ratingValue);
                }
            case 7:
                return new MediaSessionCompat$QueueItem(parcel);
            case 8:
                {
                    MediaSessionCompat$ResultReceiverWrapper wrapper = new MediaSessionCompat$ResultReceiverWrapper();
                    // The framework ResultReceiver creator reads the receiver, which the wrapper
                    // then holds.
                    wrapper.a = ResultReceiver.CREATOR.createFromParcel(parcel);
                    return wrapper;
                }
            case 9:
                {
                    // A null class loader is passed, so the parcelable inside is read with the
                    // default loader.
                    Parcelable parcelable = parcel.readParcelable(null);
                    return new MediaSessionCompat$Token(parcelable);
                }
            case 10:
                {
                    ParcelableVolumeInfo info = new ParcelableVolumeInfo();
                    // Fields are read in the order a, c, d, e, b, not in letter order, and this
                    // must match the writer.
                    info.a = parcel.readInt();
                    info.c = parcel.readInt();
                    info.d = parcel.readInt();
                    info.e = parcel.readInt();
                    info.b = parcel.readInt();
                    return info;
                }
            case 11:
                return new PlaybackStateCompat(parcel);
            case 12:
                return new c0.b_2(parcel);
            case 13:
                return new c0.c_2(parcel);
            case 14:
                {
                    K info = new K();
                    info.a = parcel.readString();
                    info.b = parcel.readInt();
                    return info;
                }
            case 15:
                {
                    // e, f and g are given defaults first, and then every field is replaced from
                    // the parcel. Element types come from the creators of kinds 12, 13 and 14.
                    O_2 state = new O_2();
                    state.e = null;
                    state.f = new ArrayList<>();
                    state.g = new ArrayList<>();
                    state.a = parcel.createStringArrayList();
                    state.b = parcel.createStringArrayList();
                    state.c = parcel.createTypedArray(c0.b_2.CREATOR);
                    state.d = parcel.readInt();
                    state.e = parcel.readString();
                    state.f = parcel.createStringArrayList();
                    state.g = parcel.createTypedArrayList(c0.c_2.CREATOR);
                    state.h = parcel.createTypedArrayList(K.CREATOR);
                    return state;
                }
            case 16:
                return new T_2(parcel);
            case 17:
                {
                    // Read order is start, end, openAt, validator, then an int, but the
                    // constructor takes validator before openAt.
                    n_2 start = (n_2) parcel.readParcelable(n_2.class.getClassLoader());
                    n_2 end = (n_2) parcel.readParcelable(n_2.class.getClassLoader());
                    n_2 openAt = (n_2) parcel.readParcelable(n_2.class.getClassLoader());
                    com.google.android.material.datepicker.d_2 validator = (com.google.android.material.datepicker.d_2) parcel.readParcelable(com.google.android.material.datepicker.d_2.class
                            .getClassLoader());
                    int readInt = parcel.readInt();
                    return new com.google.android.material.datepicker.b_2(start, end, validator, openAt, readInt);
                }
            case 18:
                {
                    long readLong = parcel.readLong();
                    return new com.google.android.material.datepicker.d_2(readLong);
                }
            case 19:
                // Java evaluates arguments left to right, so the first int read becomes the first
                // argument.
                return n_2.a(parcel.readInt(), parcel.readInt());
            case 20:
                {
                    T1.d_2.e(parcel, "parcel");
                    // The result code comes first, then an int flag. An Intent follows only when
                    // the flag is non-zero, so 0 yields a null data Intent.
                    int resultCode = parcel.readInt();
                    Intent data = null;
                    if (parcel.readInt() != 0) {
                        data = Intent.CREATOR.createFromParcel(parcel);
                    }
                    return new d.a_2(data, resultCode);
                }
            case 21:
                {
                    T1.d_2.e(parcel, "inParcel");
                    // The IntentSender is read with its own class loader. The fill-in Intent and
                    // two ints follow in that order.
                    Parcelable parcelable = parcel.readParcelable(IntentSender.class.getClassLoader());
                    T1.d_2.b(parcelable);
                    IntentSender sender = (IntentSender) parcelable;
                    Intent fillInIntent = (Intent) parcel.readParcelable(Intent.class.getClassLoader());
                    int readInt = parcel.readInt();
                    int readInt1 = parcel.readInt();
                    return new i(sender, fillInIntent, readInt, readInt1);
                }
            case 22:
                {
                    z_2 state = new z_2();
                    state.a = parcel.readInt();
                    state.b = parcel.readInt();
                    // Only the exact value 1 becomes true, so a written 2 reads as false.
                    state.c = parcel.readInt() == 1;
                    return state;
                }
            case 23:
                {
                    k0_2 item = new k0_2();
                    item.a = parcel.readInt();
                    item.b = parcel.readInt();
                    item.d = parcel.readInt() == 1;
                    // A length of zero or less reads no array, and field c keeps its default.
                    int length = parcel.readInt();
                    if (length > 0) {
                        parcel.readIntArray(item.c = new int[length]);
                    }
                    return item;
                }
            case 24:
                {
                    l0_2 state = new l0_2();
                    state.a = parcel.readInt();
                    state.b = parcel.readInt();
                    // Each length is stored in its field even when it is zero or negative, but an
                    // array is allocated and read only for a positive length.
                    int firstLength = parcel.readInt();
                    state.c = firstLength;
                    if (firstLength > 0) {
                        parcel.readIntArray(state.d = new int[firstLength]);
                    }
                    int secondLength = parcel.readInt();
                    state.e = secondLength;
                    if (secondLength > 0) {
                        parcel.readIntArray(state.f = new int[secondLength]);
                    }
                    state.h = parcel.readInt() == 1;
                    state.i = parcel.readInt() == 1;
                    state.j = parcel.readInt() == 1;
                    // The class loader of k0_2 is passed so the list's elements, written as that
                    // type, can be unmarshalled.
                    state.g = parcel.readArrayList(k0_2.class.getClassLoader());
                    return state;
                }
            case 25:
                {
                    M_2 state = new M_2(parcel);
                    // One byte is read, and any non-zero value means true.
                    state.a = parcel.readByte() != 0;
                    return state;
                }
            case 26:
                return new ParcelImpl(parcel);
            default:
                {
                    // The preset values i=255, k, l, m=-2 and t=TRUE are all replaced by the reads
                    // below whenever the whole parcel is read.
                    z0.b_2 state = new z0.b_2(0);
                    state.i = 255;
                    state.k = -2;
                    state.l = -2;
                    state.m = -2;
                    state.t = Boolean.TRUE;
                    state.a = parcel.readInt();
                    // Each readSerializable result is cast to its field's type, so a null written
                    // there stays null.
                    state.b = (Integer) parcel.readSerializable();
                    state.c = (Integer) parcel.readSerializable();
                    state.d = (Integer) parcel.readSerializable();
                    state.e = (Integer) parcel.readSerializable();
                    state.f = (Integer) parcel.readSerializable();
                    state.g = (Integer) parcel.readSerializable();
                    state.h = (Integer) parcel.readSerializable();
                    state.i = parcel.readInt();
                    state.j = parcel.readString();
                    state.k = parcel.readInt();
                    state.l = parcel.readInt();
                    state.m = parcel.readInt();
                    state.o = parcel.readString();
                    state.p = parcel.readString();
                    state.q = parcel.readInt();
                    state.s = (Integer) parcel.readSerializable();
                    state.u = (Integer) parcel.readSerializable();
                    state.v = (Integer) parcel.readSerializable();
                    state.w = (Integer) parcel.readSerializable();
                    state.x = (Integer) parcel.readSerializable();
                    state.y = (Integer) parcel.readSerializable();
                    state.z = (Integer) parcel.readSerializable();
                    // Serializable fields are read C before A and B, and this order must match the
                    // writer.
                    state.C = (Integer) parcel.readSerializable();
                    state.A = (Integer) parcel.readSerializable();
                    state.B = (Integer) parcel.readSerializable();
                    state.t = (Boolean) parcel.readSerializable();
                    state.n = (Locale) parcel.readSerializable();
                    state.D = (Boolean) parcel.readSerializable();
                    return state;
                }
        }
    }

    /**
     * Allocates a null-filled array of the element type that createFromParcel builds for the same
     * kind.
     */
    @Override
    public final Object[] newArray(int size) {
        switch (kind) {
            case 0:
                return new c_2[size];
            case 1:
                return new k_2[size];
            case 2:
                return new a.d_2[size];
            case 3:
                return new MediaBrowserCompat$MediaItem[size];
            case 4:
                return new MediaDescriptionCompat[size];
            case 5:
                return new MediaMetadataCompat[size];
            case 6:
                return new RatingCompat[size];
            case 7:
                return new MediaSessionCompat$QueueItem[size];
            case 8:
                return new MediaSessionCompat$ResultReceiverWrapper[size];
            case 9:
                return new MediaSessionCompat$Token[size];
            case 10:
                return new ParcelableVolumeInfo[size];
            case 11:
                return new PlaybackStateCompat[size];
            case 12:
                return new c0.b_2[size];
            case 13:
                return new c0.c_2[size];
            case 14:
                return new K[size];
            case 15:
                return new O_2[size];
            case 16:
                return new T_2[size];
            case 17:
                return new com.google.android.material.datepicker.b_2[size];
            case 18:
                return new com.google.android.material.datepicker.d_2[size];
            case 19:
                return new n_2[size];
            case 20:
                return new d.a_2[size];
            case 21:
                return new i[size];
            case 22:
                return new z_2[size];
            case 23:
                return new k0_2[size];
            case 24:
                return new l0_2[size];
            case 25:
                return new M_2[size];
            case 26:
                return new ParcelImpl[size];
            default:
                return new z0.b_2[size];
        }
    }
}
