/*
 * Sorts an array in place by the String.valueOf text of each element, using a recursive quicksort.
 */
package com.tibco.bw.thor.runtime.util;

public class StringUtils
{
    public static void sortByString(Object[] objs)
    {
        // An empty array gives stop = -1, which the start >= stop check turns into no work; a null
        // array throws here.
        qSortByString(objs, 0, objs.length - 1);
    }

    public static void qSortByString(Object[] objs, int start, int stop)
    {
        if (start >= stop)
        {
            return;
        }
        int left = start;
        int right = stop;

        // The pivot is the middle element's text, and a null element becomes "null" and sorts as
        // that word.
        String mid = String.valueOf(objs[(start + stop) / 2]);
        while (left <= right)
        {
            while ((left < stop) && (String.valueOf(objs[left]).compareTo(mid) < 0))
            {
                left++;
            }
            while ((right > start) && (mid.compareTo(String.valueOf(objs[right])) < 0))
            {
                right--;
            }
            if (left <= right)
            {
                Object temp = objs[left];
                objs[left] = objs[right];
                objs[right] = temp;
                left++;
                right--;
            }
        }
        if (start < right)
        {
            qSortByString(objs, start, right);
        }
        if (left < stop)
        {
            qSortByString(objs, left, stop);
        }
    }
}
