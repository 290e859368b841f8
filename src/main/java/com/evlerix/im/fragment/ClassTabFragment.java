/*
 * Builds a ViewPager whose pages are rebuilt from the stored class list every time the fragment
 * resumes. Each page is a ListView, added to the pager at once, while ContactsLoader reads the
 * class members in the background. When the members arrive, the class room "0" is attached and a
 * ShareLauncher without a share item builds the card adapter. The pager identifies each page by
 * its ListView object.
 */
package com.evlerix.im.fragment;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.evlerix.im.logic.contacts.ContactsLoader;
import com.evlerix.im.manager.ClassDataManager;
import com.evlerix.im.model.ChatRoom;
import com.evlerix.im.model.Contacts;
import com.evlerix.im.model.IMClass;
import com.evlerix.im.ui.BaseActivity;

import java.util.ArrayList;

/**
 * 班级: the class tab of the main screen, one page per class of mine. Each page lists the class
 * card (class notice, parent feed, class chat, private chat), then the class's teachers and
 * parents: a ContactsAdapter of its own ShareLauncher.
 */
public class ClassTabFragment extends BaseFragment {
    ViewPager pager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        pager = new ViewPager(inflater.getContext());
        return pager;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A fresh adapter on every resume picks up classes that were added or removed while
        // another screen was in front.
        pager.setAdapter(new ClassPages(ClassDataManager.getClasses()));
    }

    class ClassPages extends PagerAdapter {
        final ArrayList<IMClass> classes;

        ClassPages(ArrayList<IMClass> classes) {
            this.classes = classes;
        }

        @Override
        public int getCount() {
            return classes.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page's own view as its key, so identity is the whole
            // test.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            final IMClass imClass = classes.get(position);
            final ListView list = new ListView(container.getContext());
            // The empty list is shown at once and filled later, when the loader's callback runs on
            // the main thread.
            container.addView(list);
            ContactsLoader.load(imClass.getClassId(), new ContactsLoader.ResultCallback() {
                @Override
                public void onResult(Contacts contacts) {
                    // The class chat button opens (or shares to) the class's room "0".
                    ArrayList<ChatRoom> rooms = new ArrayList<ChatRoom>();
                    rooms.add(ClassDataManager.getChatRoom(imClass.getClassId(), "0"));
                    contacts.setChatRooms(rooms);
                    // The load ends asynchronously. If the fragment was detached in the meantime
                    // there is no activity to build the adapter with, and the result is dropped.
                    if (getActivity() != null) {
                        list.setAdapter(new ShareLauncher((BaseActivity) getActivity(), null)
                                .createAdapter(contacts, imClass));
                    }
                }
            });
            return list;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The object here is the ListView that instantiateItem returned, so removing it takes
            // the page out of the pager.
            container.removeView((View) object);
        }
    }
}
