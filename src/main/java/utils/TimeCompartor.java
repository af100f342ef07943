/*
 * Orders collections by their "yyyy-MM-dd HH:mm:ss" timestamps so that sorting puts the newest
 * first.
 */
package utils;

import bean.Collection;

import java.text.SimpleDateFormat;
import java.util.Comparator;

public class TimeCompartor implements Comparator<Collection> {

    SimpleDateFormat format = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss" );

    long longdate1;
    long longdate2;
    @Override
    public int compare(Collection object1, Collection object2) {
        int result = 0;
        try {
            //比较时间
            longdate1 = format.parse( object1.dateTime ).getTime();
            longdate2 = format.parse( object2.dateTime ).getTime();
        } catch (Exception e) {

        }

        // A later first time gives -1, so 10:00 sorts ahead of 09:00 on the same day.
        if(longdate1 > longdate2) {
            result = -1;
        } else if(longdate1 == longdate2) {
            result = 0;
        } else if(longdate1 < longdate2) {
            result = 1;
        }
        return result;
    }
}
