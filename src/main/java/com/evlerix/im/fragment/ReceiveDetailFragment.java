/*
 * Lists the users of a DiggItem list for one class, teachers first and then students, and on tap
 * opens a user's profile or the user's own class settings. newInstance packs the list and class id
 * into arguments, and onCreate reads them back. onCreateView then sorts the users into role lists
 * and gives the combined list to DiggItemAdapter and ReceiveItemClickListener.
 */
package com.evlerix.im.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.evlerix.im.R;
import com.evlerix.im.base.App;
import com.evlerix.im.manager.ClassDataManager;
import com.evlerix.im.model.DiggItem;
import com.evlerix.im.model.IMClass;
import com.evlerix.im.repository.ClassMemberRepository;
import com.evlerix.im.util.ContactIndexer;
import com.evlerix.im.util.UserPrefs;
import com.evlerix.im.view.LetterListView;

import java.util.ArrayList;

public class ReceiveDetailFragment extends BaseFragment {
    private ListView receiveList;
    private DiggItemAdapter adapter;

    private ArrayList<DiggItem> users;
    String classId;
    private String currentLetter;

    /**
     * These lists are fields so ReceiveItemClickListener can index allItems with the same
     * positions the adapter shows.
     */
    ArrayList<DiggItem> teacherItems = new ArrayList<DiggItem>();
    ArrayList<DiggItem> studentItems = new ArrayList<DiggItem>();
    ArrayList<DiggItem> allItems= new ArrayList<DiggItem>();

    /**
     * The list and class id travel in the arguments bundle, so they are still there when the
     * framework recreates the fragment.
     */
    public static ReceiveDetailFragment newInstance(ArrayList<DiggItem> users, String classId, Context context) {
        ReceiveDetailFragment fragment = new ReceiveDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("USERS", users);
        bundle.putString("classId", classId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, users and classId stay null.
        if (getArguments() != null) {
            users = (ArrayList<DiggItem>) getArguments().getSerializable("USERS");
            classId = getArguments().getString("classId");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_receive_detail, container, false);
        IMClass imClass=ClassDataManager.getIMClass(classId);
        // A view made again (the pager's pages are rebuilt) lists the users anew.
        teacherItems.clear();
        studentItems.clear();
        allItems.clear();
        for (DiggItem diggItem : users) {
            // The current user is placed by their own role in the class, where role id 0 counts as
            // student. Everyone else is placed by the member repository's teacher flag.
            if (diggItem.userId.equals(UserPrefs.getUserId())) {
                if (imClass.getRoleId() == 0) studentItems.add(diggItem);
                else teacherItems.add(diggItem);
            } else {
                if (ClassMemberRepository.getMember(classId, diggItem.userId)
                        .isTeacher()) {
                    teacherItems.add(diggItem);
                } else {
                    studentItems.add(diggItem);
                }
            }
        }
        // Teachers come before students, and each group keeps the order of the incoming list.
        allItems.addAll(teacherItems);
        allItems.addAll(studentItems);


        receiveList = (ListView)v.findViewById(R.id.ReceiveList);
        adapter = new DiggItemAdapter(allItems,studentItems, App.getContext());
        receiveList.setAdapter(adapter);
        receiveList.setOnItemClickListener(new ReceiveItemClickListener(this));
        return v;
    }

    private class LetterIndexListener implements LetterListView.LetterScrollListener {

        @Override
        public void onLetterChanged(String s) {
            // ContactIndexer returns -1 when the letter has no section, and then the list does not
            // move.
            int position = ContactIndexer.getInstance().getSectionPosition(s);
            if (position != -1) {
                receiveList.setSelection(position);
            }
        }

    }
}
