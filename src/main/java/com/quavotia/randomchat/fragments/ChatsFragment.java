package com.quavotia.randomchat.fragments;

import androidx.fragment.app.Fragment;

public class ChatsFragment extends Fragment {
}
