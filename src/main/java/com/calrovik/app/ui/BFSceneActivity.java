/*
 * Lets the user pick one of a light controller's scenes with up and down arrows and save it.
 * Saving sends "<key>/learn" for the element's UUID, then unregisters and closes the screen. The
 * scene list is built once from the controller's scene map in the map's iteration order, and
 * currentScene indexes into it. The arrows wrap around at both ends.
 */
package com.calrovik.app.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calrovik.app.App;
import com.calrovik.app.R;
import com.calrovik.app.definition.UIDefinitions;
import com.calrovik.app.element.BlockfunctionLightController;
import com.calrovik.app.ui.view.CustomButton;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BFSceneActivity extends BFBaseActivity implements  View.OnClickListener {

    private ImageView mUpView;
    private ImageView mDownView;
    private CustomButton mSaveView;
    private TextView mCurrentSceneText;

    private int currentScene;
    private List<SceneItem> scenes;
    private BlockfunctionLightController mFunction;
    private String mUuid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        layoutId = R.layout.activity_scene;
        super.onCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras();
        // Reads the element UUID, display name and serialized light controller from the intent
        // extras; the UUID is the target of the learn command.
        mUuid = extras.getString("UUID");
        String elementName = extras.getString("Name");
        mFunction =(BlockfunctionLightController) extras.getSerializable("LightController");
        if(mFunction!=null)
        {
            scenes = new ArrayList<SceneItem>();
            for (Map.Entry<Integer, String> entry : mFunction.getScenes().entrySet()) {
                scenes.add(new SceneItem(entry.getKey(), entry.getValue()));
            }
        }
        mUpView = (ImageView) findViewById(R.id.scene_upview);
        mUpView.setOnClickListener(this);
        mDownView = (ImageView) findViewById(R.id.scene_downview);
        mDownView.setOnClickListener(this);
        mCurrentSceneText = (TextView) findViewById(R.id.scene_currentsceneview);
        mSaveView = (CustomButton) findViewById(R.id.scene_saveview);
        mSaveView.showHorizontal(R.string.IDS_APPSTRING_SCENE_TITLE, R.drawable.tickmark_white, R.drawable.tickmark_green);
        mSaveView.setBackgroundType(UIDefinitions.BackgroundType.Rounded);
        mSaveView.setOnClickListener(this);
        setIcon(R.drawable.icon_light);
        setTitleText(elementName);
        setTinyStateText(App.getStringResource(R.string.IDS_APPSTRING_SCENE_MESSAGE));
        currentScene = 0;
        showScene(currentScene);
    }

    /**
     * Left empty, so this screen subscribes to no states.
     */
    @Override
    protected void init() {

    }


    @Override
    public void onClick(View v) {
        if(v==mUpView){
            // Only steps the index; showScene wraps it back into range before the name is read.
            currentScene--;
            showScene(currentScene);
        }else if (v == mDownView){
            currentScene++;
            showScene(currentScene);
        }else if(v==mSaveView){
            sendSave(scenes.get(currentScene).key);
            // Unregisters before finishing, so the screen is detached once the command has gone
            // out.
            unregister();
            finish();
        }
    }

    /**
     * Corrects currentScene rather than index, then shows that entry. Example with three scenes:
     * up from 0 gives -1, which becomes 2; down from 2 gives 3, which becomes 0.
     */
    public void showScene(int index){
        if(index<0)
        {
            currentScene = scenes.size()-1;
        }
        else if(index>scenes.size()-1)
        {
            currentScene=0;
        }
        mCurrentSceneText.setText(scenes.get(currentScene).name);
    }

    public void sendSave(int sceneNr)
    {
        // Example: scene key 3 produces "3/learn".
        String value  = sceneNr +"/learn";
        mFunction.sendCommand(value, mUuid);
    }


    /**
     * Pairs a scene's numeric key, which is what gets sent, with its display name.
     */
    private class SceneItem {
        public int key;
        public String name;

        public SceneItem(int key, String name) {
            this.key = key;
            this.name = name;
        }
    }
}
