/*
 * Shows one button per light scene of an RGB light-scene function, stacked vertically, followed by
 * that function's color picker cell. A click on a scene button sends its scene key as a command,
 * or "Off" if that scene is already the active one. Updates to the scene state move the active
 * highlight from the previous scene's button to the new one. The embedded color cell is registered
 * and unregistered together with this view.
 */
package com.calrovik.app.ui.view;

import android.view.View;
import android.widget.LinearLayout;

import com.calrovik.app.R;
import com.calrovik.app.definition.UIDefinitions;
import com.calrovik.app.element.Blockfunction;
import com.calrovik.app.element.BlockfunctionLightSceneRGB;
import com.calrovik.app.helper.UIHelper;
import com.calrovik.app.state.StateValue;
import com.calrovik.app.ui.ViewManager;

import java.util.Map;

/**
 * Class representing view for blockfunction {@link BlockfunctionLightSceneRGB}.
 *
 */
public class BFLightsceneRGBView extends FunctionCell implements View.OnClickListener
{    
    private BlockfunctionLightSceneRGB function;
    private LinearLayout cont;
    private int mCurrentScene;
    private FunctionCell currentColorCell;
    
    public BFLightsceneRGBView(View view, BlockfunctionLightSceneRGB function)
    {
        super(view, function);
        this.function = function;
    }

    @Override
    protected void prepareView(LinearLayout container)
    {
        setOrientation(LinearLayout.VERTICAL);
        
        // -1 marks the scene as not yet known, so until the first state update no button click is
        // treated as the active scene.
        mCurrentScene = -1;
        cont =  container;
        
        for (String scene : function.getScenes())
        {
            CustomButton tmpButton = createCustomButton(scene);
            tmpButton.setBackgroundType(UIDefinitions.BackgroundType.Plain);
            // The tag holds the scene key as an Integer: onClick compares its string form with
            // mCurrentScene, and onStateChanged finds buttons by it through findViewWithTag, which
            // matches tags with equals.
            tmpButton.setTag(Integer.valueOf(function.getSceneKey(scene)));
            tmpButton.setOnClickListener(this);
            LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            p.topMargin = UIHelper.getPixels(1);
            tmpButton.setLayoutParams(p);
            container.addView(tmpButton);   
        }

        // Must run after cont is assigned, because createColorPickerCell passes cont to the
        // picker; it is added last so it sits below every scene button.
        View tmpColor = createColorPickerCell();
        
        cont.addView(tmpColor);
        
    }    
    
    @Override
    public void init()
    {
        stateUUIDs.add(function.uuidStateScene);
        actionUUID = function.uuidAction;
    }
    
    @Override
    public void register()
    {
        super.register();
        // currentColorCell is null until prepareView has run, so the nested cell is only forwarded
        // the call once it exists.
        if (null != currentColorCell)
            currentColorCell.register();
    }
    @Override
    public void unregister()
    {
        super.unregister();
        if (null != currentColorCell)
            currentColorCell.unregister();
    }

    
    private CustomButton createCustomButton(String title)
    {
        CustomButton tmpButton = new CustomButton(getContext());
        tmpButton.showHorizontalWithActivityIconOnly(LayoutParams.MATCH_PARENT, R.drawable.imagebutton_tickbutton, R.drawable.imagebutton_tickbutton_pressed);
        tmpButton.setTitleText(title);
        return tmpButton;
    }

    private View createColorPickerCell()
    {
        int backgroundResId;
        backgroundResId = R.drawable.cell_bg_corners;                
        currentColorCell = function.getColorPicker().createCell(cont, backgroundResId, true);
        currentColorCell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only clicks whose tag is a Blockfunction open that function's screen; any other
                // tag is ignored.
                if(v.getTag() instanceof Blockfunction)
                    ViewManager.getManager().showFunction((Blockfunction)v.getTag());
                
            }
        });
        
        return (View)currentColorCell;        
    }

    @Override
    public void onClick(View v)
    {
        String c = v.getTag().toString();
        // Example: mCurrentScene 3 and the button tagged 3 is clicked, so "Off" is sent; clicking
        // the button tagged 5 sends "5".
        function.sendCommand(c.equals(String.valueOf(mCurrentScene)) ? "Off" : c);
    }

    @Override
    public void onStateChanged(Map<String, StateValue> states)
    {
        if (states.containsKey(function.uuidStateScene))
        {
            // Each scene update first clears the highlight of the button for the previously known
            // scene; scene 0 is looked up with a null tag rather than 0.
            CustomButton b = (CustomButton)findViewWithTag(mCurrentScene == 0 ? null : mCurrentScene);
            if (null != b)
                b.setActive(false);            
            
            int newScene = states.get(function.uuidStateScene).value.intValue();
            // A changed scene moves the highlight to the new button; an unchanged one gets its
            // highlight back.
            if (newScene != mCurrentScene)
            {
                mCurrentScene = newScene;
                b = (CustomButton)findViewWithTag(mCurrentScene == 0 ? null : mCurrentScene);
            }
            // Example: old scene 3, new scene 5: button 3 is cleared above and b becomes button 5,
            // which is activated; if the scene stays 3, b is still button 3 and is re-activated.
            if (null != b)
                b.setActive(true);
        }        
    }    
}
