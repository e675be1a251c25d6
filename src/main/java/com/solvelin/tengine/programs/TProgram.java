package com.solvelin.tengine.programs;

import android.opengl.GLES20;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.solvelin.TextureEditor.utils.TEA;
import com.solvelin.appsupport.helper.OH;
import com.solvelin.system.In;
import com.solvelin.tengine.context.TContextShare;
import com.solvelin.tengine.context.TContextShareLocal;
import com.solvelin.tengine.context.TEgl;
import com.solvelin.tengine.exceptions.XGLException;
import com.solvelin.tengine.gl.GLThread;
import com.solvelin.tengine.gl.XGL;
import com.solvelin.tengine.gl.XGLH;
import com.solvelin.tengine.programs.shaders.TFragmentShader;
import com.solvelin.tengine.programs.shaders.TShader;
import com.solvelin.tengine.programs.shaders.TVertexShader;
import com.solvelin.tengine.programs.vars.TVariable;
import com.solvelin.tengine.programs.vars.attributes.TAttribute;
import com.solvelin.tengine.programs.vars.attributes.TAttributeVec2;
import com.solvelin.tengine.programs.vars.attributes.TAttributeVec4;
import com.solvelin.tengine.programs.vars.uniforms.TUniform;
import com.solvelin.tengine.programs.vars.uniforms.TUniformArray;
import com.solvelin.tengine.programs.vars.uniforms.TUniformMat4;
import com.solvelin.tengine.programs.vars.uniforms.TUniformSampler2D;
import com.solvelin.tengine.textures.TTexture;
import com.zalvotec.debug.D;
import com.zalvotec.helpers.Str;

import java.io.Serializable;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.MatchResult;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 *
 * Each class can have 2 sets of variables:<br/>
 * + NORMAL - these are fields without @DrawTime annotation
 * <br/>
 * + DRAW-ONLY - these are fields with @DrawTime annotation
 * <br/>
 */
public class TProgram implements Serializable {

  public static final long serialVersionUID = 7955238092004669640L;
  private static final boolean DEBUG = false;

  protected static final String CONST_MATH = "#define M_TAU 6.2831853071795864769252867665590\n" +
                                             "#define M_PI 3.1415926535897932384626433832795\n" +
                                             "#define M_HALF_PI 1.57079632679489661923132169163975\n";
  @Deprecated
  protected static final String CONST_COLORS = "const vec4 TRANSPARENT = vec4(0.0, 0.0, 0.0, 0.0);\n" +
                                               "const vec4 WHITE       = vec4(1.0, 1.0, 1.0, 1.0);\n" +
                                               "const vec4 BLACK       = vec4(0.0, 0.0, 0.0, 1.0);\n" +
                                               "const vec4 RED         = vec4(1.0, 0.0, 0.0, 1.0);\n" +
                                               "const vec4 GREEN       = vec4(0.0, 1.0, 0.0, 1.0);\n" +
                                               "const vec4 BLUE        = vec4(0.0, 0.0, 1.0, 1.0);\n" +
                                               "const vec4 YELLOW      = vec4(1.0, 1.0, 0.0, 1.0);\n" +
                                               "const vec4 FUCHSIA     = vec4(1.0, 0.0, 1.0, 1.0);\n" +
                                               "const vec4 AQUA        = vec4(0.0, 1.0, 1.0, 1.0);\n" +
                                               "const vec4 ORANGE      = vec4(1.0, .65, 0.0, 1.0);\n" +
                                               "const vec4 PINK        = vec4(1.0, .75, .80, 1.0);\n" +
                                               "const vec4 VIOLET      = vec4(.93, .51, .93, 1.0);\n";
  protected static final String VAR_v_coord_uu = "varying vec2 v_coord_uu;\n";
  private static final String SET_v_coord_uu = "v_coord_uu = a_coord_uu;\n";
  protected static final String SET_gl_Position = "gl_Position = (u_vertexTransform * a_vertexPosition);\n";
  public static final String SET_PREMULTIPLY_gl_FragColor = "gl_FragColor.rgb *= gl_FragColor.a;\n";


  private static final String BASE_FRAGMENT_SHADER_MOLD = VAR_v_coord_uu +
                                                          "\n" +
                                                          "void main() {\n" +
                                                          "    gl_FragColor = texture2D(u_texture, v_coord_uu);\n" +
                                                          "}";

  protected static final String BASE_VERTEX_SHADER_MOLD = VAR_v_coord_uu +
                                                          "\n" +
                                                          "void main() {\n" +
                                                          "    " + SET_gl_Position +
                                                          "    " + SET_v_coord_uu +
                                                          "}";

  /**
   * Matches whole mold lines such as "##extension NAME : optional enable". Group 1 is the name,
   * group 2 is the optional word, group 3 is the behaviour. MULTILINE lets ^ and $ match at each
   * line.
   */
  private static final Pattern REG_MOLD_EXTENSION = Pattern.compile("^##extension +(\\w+) +: +(optional +)?(require|enable|warn|disable) *$", Pattern.MULTILINE | Pattern.CASE_INSENSITIVE);


  // Uniforms
  /** Open GL Program's texture */
  @DrawTime
  public TUniformSampler2D u_texture = new TUniformSampler2D();

  // Attributes
  @DrawTime
  @Keep
  public TAttributeVec4 a_vertexPosition = new TAttributeVec4(new float[]{
      // order is: left bottom, right bottom, left top, right top

      // @formatter:off
      -1, -1,
       1, -1,
      -1,  1,
       1,  1
      // @formatter:on
  }, 2);

  /**
   * The default coordinates cover the whole texture. Vertex 0 (left bottom, clip -1,-1) gets
   * texture coordinate (0,0).
   */
  @DrawTime
  @Keep
  public TAttributeVec2 a_coord_uu = new TAttributeVec2(new float[]{ // 4 vertices: #0 = [u0,v0]     #1 = [u1,v0]   #2 = [u0,v1]     #3 = [u1,v1]
      // @formatter:off
      0, 0,
      1, 0,
      0, 1,
      1, 1
      // @formatter:on
  }, 2);

  @DrawTime
  public TUniformMat4 u_vertexTransform = new TUniformMat4();

  // Annotation
  /** Marker annotation for variables that are used for drawing only (they are not part of {@link #hashCode()}) */
  @Retention(RetentionPolicy.RUNTIME)
  @Target(ElementType.FIELD)
  protected @interface DrawTime {}

  // OpenGL data
  /**
   * Per-context Program's IDs.
   * Default value (if no program is linked in this context) is <code>-1</code>.
   */
  private TContextShareLocal<Integer> programGPUIDs = new TContextShareLocal<Integer>(-1); // int gpu-based[ ProgramIDs ]

  @NonNull
  protected final String vertexMold, fragmentMold;
  /**
   * Set only after a successful link. It is compared with the current shaders in _prepare().
   */
  private int programShadersHash = 0;

  @Nullable
  protected TVertexShader vertexShader;
  @Nullable
  protected TFragmentShader fragmentShader;

  /**
   * These hold the content hashes the current shaders were built from. They are compared with the
   * _get...MoldContentHash() results to decide on a rebuild.
   */
  protected int vertexMoldContentHash, fragmentMoldContentHash; // content of the molds

  /** Variables - cache */
  @Nullable
  private TVariable[] variables; // checked by getVars()

  /**
   * Static cache of the variable fields of each program class.
   * VarType is a simple class that holds:<br/>
   * - field object<br/>
   * - field name<br/>
   * - whether the field is draw-time only
   */
  @NonNull
  private static final Map<Class<?>, List<VarType>> varTypesCache = new HashMap<Class<?>, List<VarType>>();

  /**
   * Creates a program from the given molds.
   *
   * @param vertexMold   Template for creating vertex shaders.
   * @param fragmentMold Template for creating fragment shader
   */
  public TProgram(@NonNull String vertexMold, @NonNull String fragmentMold) {
    this.vertexMold = vertexMold;
    this.fragmentMold = fragmentMold;
  } // end <init>()

  /**
   * Default constructor for default molds and shaders
   */
  protected TProgram() {
    // The default molds sample u_texture at v_coord_uu, with the vertex position transformed by
    // u_vertexTransform.
    this(BASE_VERTEX_SHADER_MOLD, BASE_FRAGMENT_SHADER_MOLD);
  }


  public static TProgram createBase() { return new TProgram(); }

  // Init
  /**
   * Returns VarTypes of given TProgram class.<br/>
   * If they are already cached in {@link #varTypesCache}, the cached list is returned.<br/>
   * Else reflection is used to find all fields with the "a_" or "u_" prefix, wrap them into VarType and save them to {@link #varTypesCache}
   * <br/><br/>
   * Returned object is static cache, so DO NOT change it!!!
   *
   * @param clazz Program class on which is used reflection to retrieve List of TVariables declared in its class.
   * @return Non-<code>null</code> list of TVariables in program
   */
  @NonNull
  private static List<VarType> _getVarTypes(Class<?> clazz) {
    List<VarType> varTypes = varTypesCache.get(clazz);
    if (null != varTypes)
      return varTypes;

    varTypes = new ArrayList<VarType>();
    // Walks from the given class up to Object, so subclass fields come before inherited ones. Only
    // fields with the a_ or u_ prefix become variables.
    for (Class<?> clazz2 = clazz; Object.class != clazz2 && null != clazz2; clazz2 = clazz2.getSuperclass()) // all non-object and non-null classes
      for (Field field : clazz2.getDeclaredFields())
        if (field.getName().startsWith("a_") || field.getName().startsWith("u_")) { // Assume that class field with such a name contains TVariable
          // Needed so that non-public prefixed fields can be read and written through reflection.
          field.setAccessible(true);
          varTypes.add(new VarType(field));
        } else if (TVariable.class.isAssignableFrom(field.getType())) // Field is TVariable, but has no "magic" prefix - warn
          D.e("TProgram field of type " + field.getType().getSimpleName() + " found that lacks the proper prefix and will be ignored: " + field.getName());

    // One list per class, shared by every instance. getVars() sorts a copy, so the cached order
    // stays the field order.
    varTypesCache.put(clazz, varTypes);
    return varTypes;
  }

  // GL operations - draw
  @GLThread
  public void draw() {
    TContextShare contextShare = TEgl.contextShare();
    // The program must exist and be linked in this context before glUseProgram can use its ID.
    _prepare(contextShare);

    // Use program
    XGL.glUseProgram(programGPUIDs.get(contextShare));

    // Prepare all vars before drawing
    try {
      for (TVariable var : getVars()) {
        XGLH.setNextOperationComment(var.getName());
        var.use(contextShare);
      }
    } catch (IllegalStateException e) {
      throw new IllegalStateException("Illegal variable state in " + getClass().getSimpleName() + ": " + e.getMessage(), e);
    }

    // Four vertices as a triangle strip give two triangles covering the quad, in the vertex order
    // of a_vertexPosition.
    XGL.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

    // Release all vars after drawing
    for (TVariable var : getVars())
      var.disuse(contextShare);

    XGL.glUseProgram(0);
  } // end draw()

  @GLThread
  public final void deleteLocalIfAny() {
    // Release ALL variables
    for (TVariable var : getVars())
      var.destroyLocalIfAny();

    // -1 means nothing is linked. Resetting it makes the next draw create and link a new program.
    int programGPUID = programGPUIDs.get();
    if (-1 != programGPUID) {
      XGL.glDeleteProgram(programGPUID);
      programGPUIDs.set(-1);
    }
  } // end deleteLocalIfAny()


  // Getters setters
  /**
   * Returns all TVariables that are declared in program's class, sorted by their order
   *
   * @return Non-<code>null</code> array of program's TVariables
   * @see #getHash(boolean)
   * @see #getVariableFragmentUniformVectors()
   */
  @NonNull
  @In
  public TVariable[] getVars() {
    // Built once per instance. A variable field reassigned after the first call is not seen by the
    // cached array.
    if (null == variables) {
      List<VarType> varTypes = _getVarTypes(this.getClass());
      List<TVariable> vars = new ArrayList<TVariable>(varTypes.size());
      try {
        for (VarType varType : varTypes) {
          Object value = varType.field.get(this);
          // Prefixed fields that hold null or a non-TVariable value are skipped here.
          if (value instanceof TVariable) {
            TVariable var2 = (TVariable) value;
            // The field name becomes the shader name, so a_coord_uu is declared and matched in the
            // mold as "a_coord_uu".
            var2.setName(varType.name);
            var2.setIsDrawOnly(varType.isDrawOnly);
            vars.add(var2);
          }
        }
      } catch (IllegalAccessException e) {
        throw new RuntimeException(e);
      }
      // Collections.sort is stable, so variables with equal order keep the subclass-first field
      // order.
      Collections.sort(vars, new Comparator<TVariable>() {
        @Override
        public int compare(TVariable lhs, TVariable rhs) {
          return Float.compare(lhs.getOrder(), rhs.getOrder());
        }
      });

      variables = vars.toArray(new TVariable[vars.size()]);
    }

    return variables;
  } // end getVars()

  /**
   * Determines the number of remaining GL_MAX_FRAGMENT_UNIFORM_VECTORS that can be used by program (array uniforms are not counted)
   *
   * @return Number of remaining fragment uniform vectors
   * @see #getVars()
   */
  public int getVariableFragmentUniformVectors() {
    int vec4count = 0; // number of uniform vec4
    for (TVariable var : getVars())
      if (var instanceof TUniform && !(var instanceof TUniformArray))
        vec4count++;
    // Each non-array uniform counts as one vec4, whatever its type or shader. For example, a limit
    // of 64 with 5 such uniforms gives 59.
    return TEgl.MAX_FRAGMENT_UNIFORM_VECTORS - vec4count;
  }

  /**
   * Hash that identifies program's combination of molds, mold contents and variables.
   *
   * @param includeDrawTime Indicates whether draw time variables are taken into hash. If <code>false</code>, only variables that are not draw-time are hashed.
   * @return Hash (code) of the program
   */
  public int getHash(boolean includeDrawTime) {
    // hashCode() passes false, so texture, vertex positions and transform never change the hash.
    // This matches equals(), which also ignores draw-time variables.
    int moldHash = OH.hash(vertexMold.hashCode(), vertexMoldContentHash),
        shaderHash = OH.hash(fragmentMold.hashCode(), fragmentMoldContentHash),
        hash = 1;
    for (TVariable var : this.getVars())
      if (includeDrawTime || !var.isDrawTime())
        hash = 31 * hash + var.hashCode();

    return OH.hash(moldHash, shaderHash, hash);
  }

  /**
   * Returns the vertex shader, (re)creating it if there is none yet or if the mold content hash changed.
   */
  @NonNull
  private TVertexShader getVertexShader() {
    int contentHash = _getVertexMoldContentHash();
    // The shader is rebuilt when a subclass reports a new mold content hash. With the default 0,
    // it is built only once.
    if (null == vertexShader || contentHash != vertexMoldContentHash) {
      vertexShader = TVertexShader.get(_getVertexShaderSource(vertexMold));
      vertexMoldContentHash = contentHash;
    }

    return vertexShader;
  }

  /**
   * Returns the fragment shader, (re)creating it if there is none yet or if the mold content hash changed.
   */
  @NonNull
  private TFragmentShader getFragmentShader() {
    int contentHash = _getFragmentMoldContentHash();
    if (null == fragmentShader || contentHash != fragmentMoldContentHash) {
      fragmentShader = TFragmentShader.get(_getFragmentShaderSource(fragmentMold));
      fragmentMoldContentHash = contentHash;
    }

    return fragmentShader;
  }


  // Property setters
  /** Forward to {@link #u_texture} */
  public void setTexture(@Nullable TTexture texture) { u_texture.set(texture); }

  /** Forward to {@link #u_vertexTransform} */
  public void setVertexTransform(@Nullable @In float[] vertexTransform) { u_vertexTransform.set(vertexTransform); }

  /** Sets the texture coordinates of the four vertices from the given bounds. */
  public void setCoordBounds(float left, float top, float right, float bottom) {
    // Vertices 0 and 1 sit at clip y = -1, so "top" is the v used at the bottom edge on screen.
    // The defaults (0,0,1,1) give (0,0) at the left bottom.
    a_coord_uu.set(new float[]{ // 4 vertices: #0 = [u0,v0]     #1 = [u1,v0]   #2 = [u0,v1]     #3 = [u1,v1]
        // @formatter:off
        left, top,
        right, top,
        left, bottom,
        right, bottom
        // @formatter:on
    }); // end a_coord_uu#set(float[])
  } // end setCoordBounds(...)


  // Other methods
  /**
   * Returns copy of the current program.<br/>
   * A new instance is created through the class' no-argument constructor, then {@link #_duplicateFieldsTo(TProgram)} copies the shaders and duplicates the variables.
   *
   * @return A copy of program with the same shaders and duplicated variables
   * @see #_duplicateFieldsTo(TProgram)
   */
  public TProgram duplicate() {
    try {
      // getDeclaredConstructor() requires a no-argument constructor declared in the concrete class
      // itself. Any reflection failure is rethrown unchecked.
      Constructor<?> template = getClass().getDeclaredConstructor();
      template.setAccessible(true);
      return _duplicateFieldsTo((TProgram) template.newInstance());
    } catch (InstantiationException e) {throw new RuntimeException(e);} catch (IllegalAccessException e) {throw new RuntimeException(e);} catch (NoSuchMethodException e) {throw new RuntimeException(e);} catch (InvocationTargetException e) {throw new RuntimeException(e);}
  }

  /**
   * Method implementing {@link #duplicate()}: copies the shaders and sets duplicates of all variables to the given program.
   *
   * @param newProgram Program to copy the fields to
   * @return The given program
   */
  protected <T extends TProgram> T _duplicateFieldsTo(T newProgram) {
    // Shaders are shared by reference. Variables are duplicated so the copy's values can change
    // without touching this program.
    newProgram.vertexShader = vertexShader;
    newProgram.fragmentShader = fragmentShader;
    try {
      for (VarType varType : _getVarTypes(this.getClass())) {
        // Every prefixed field must hold a non-null TVariable here, or duplicate() fails with a
        // NullPointerException.
        TVariable newVar = ((TVariable) varType.field.get(this)).duplicate();
        varType.field.set(newProgram, newVar);
      }
    } catch (IllegalAccessException e) {
      throw new RuntimeException(e);
    }
    return newProgram;
  } // protected <T extends TProgram> T _duplicateFieldsTo(T newProgram)

  @Override
  public String toString() {
    return OH.format(this, true, "");
  }

  @Override
  public boolean equals(Object obj) {
    if (obj == this) return true;
    if (!(obj instanceof TProgram)) return false;

    TProgram that = (TProgram) obj;
    // Shaders are compared by identity, not by source.
    if (!(that.vertexShader == this.vertexShader && that.fragmentShader == this.fragmentShader))
      return false;

    TVariable[] thoseVars = that.getVars(),
        theseVars = this.getVars();

    if (thoseVars.length != theseVars.length)
      return false;

    for (int i = 0; i < thoseVars.length; i++) {
      TVariable thatVar = thoseVars[i],
          thisVar = theseVars[i];

      // Variables are paired by index in sorted order. Draw-time variables are skipped, in line
      // with hashCode().
      if (!thatVar.isDrawTime()) {
        thatVar.getName();
        if (!Str.eq(thatVar.getName(), thisVar.getName()))
          return false;

        if (!thatVar.equals(thisVar))
          return false;
      }
    }
    return true;
  }

  @Override
  public int hashCode() {
    return getHash(false);
  }


  // Private - interface-linked methods
  /**
   * Prepares the GL program for the given context.<br/>
   * If no program is linked in this context yet, or the shaders changed, creates and links a new program and notifies all variables about it.
   */
  @GLThread
  private void _prepare(@NonNull TContextShare contextShare) {
    int programGPUID = programGPUIDs.get(contextShare);

    // Shader hash is a shortcut to detect a change of the shaders
    int shaderHash = getVertexShader().hashCode() ^ getFragmentShader().hashCode();


    // The XOR of both shader hashes stands in for "shaders unchanged". A relink happens when this
    // context has no program yet or either shader changed.
    if (-1 != programGPUID && shaderHash == programShadersHash) {
      return;
    }

    if (-1 != programGPUID) {
      XGL.glDeleteProgram(programGPUID);
      programGPUIDs.set(contextShare, -1);
    }

    // Create GL program ID
    programGPUID = XGL.glCreateProgram();

    try {
      _linkProgram(programGPUID, getVertexShader(), getFragmentShader());
      programShadersHash = shaderHash;
    } catch (Throwable t) {
      XGL.glDeleteProgram(programGPUID);
      // On failure no ID is stored for the context, so the next draw tries again.
      TEA.sendDebugEvent("program linking failed", "program=" + this + ", e=" + TEA.errorInfo(t));
      throw new RuntimeException(t.getMessage() + " (program=" + this + ")", t);
    }

    // Prepare all vars
    programGPUIDs.set(contextShare, programGPUID);
    // The ID is stored before notifying, so each variable learns the newly linked program for this
    // context.
    for (TVariable var : getVars())
      var.onProgramLinked(contextShare, programGPUID);
  } // end _prepare()

  @GLThread
  private static void _linkProgram(int programGPUID, @NonNull TShader vertexShader, @NonNull TShader fragmentShader) {
    // This array is reused for both the link status and the validation status.
    int[] linked = new int[1];
    vertexShader.attachTo(programGPUID);
    fragmentShader.attachTo(programGPUID);

    // Link program
    XGL.glLinkProgram(programGPUID);
    XGL.glGetProgramiv(programGPUID, GLES20.GL_LINK_STATUS, linked, 0);
    if (GLES20.GL_TRUE != linked[0])
      throw new ProgramLinkingFailedException("Program linking failed: " + XGL.glGetProgramInfoLog(programGPUID) + ", fragment-shader=" + _getShaderName(fragmentShader));


    // Check program status
    if (XGLH.CHECK_ALL_ERRORS) {
      // Validation runs only when XGLH.CHECK_ALL_ERRORS is set.
      XGL.glValidateProgram(programGPUID);
      XGL.glGetProgramiv(programGPUID, GLES20.GL_VALIDATE_STATUS, linked, 0);

      if (GLES20.GL_TRUE != linked[0])
        throw new RuntimeException("Program validation failed: " + XGL.glGetProgramInfoLog(programGPUID) + ", fragment-shader=" + _getShaderName(fragmentShader));
    }
  }

  /**
   * Returns the name from the "// ... shader" header line of the shader source
   *
   * @param shader Shader
   * @return Name of shader
   */
  @Nullable
  private static String _getShaderName(@NonNull TShader shader) {
    // Reads the header written by _getShaderSource(). For example, "// TextureMergeProgram
    // fragment shader" gives "TextureMergeProgram".
    Matcher M = Pattern.compile("// (.*?) shader").matcher(shader.getSource());
    if (M.find())
      return M.group(1);
    return null;
  }

  /**
   * Returns source code of provided one shader for this program.
   * <br/>
   * Returned code is built as:<br/>
   * 1) Header comment, version and extensions (and precision for fragment shaders).<br/>
   * 2) Declarations of the variables used in the mold.<br/>
   * 3) Empty line<br/>
   * 4) Program's mold (vertex or fragment one).
   *
   * @param mold Mold of shader that should be built
   * @return Built shader
   * @see #TProgram(String, String) constructor...
   */
  @NonNull
  protected String _getVertexShaderSource(@NonNull String mold) {
    return _getShaderSource(TShader.Type.VERTEX, mold);
  }

  @NonNull
  protected String _getFragmentShaderSource(@NonNull String mold) {
    return _getShaderSource(TShader.Type.FRAGMENT, mold);
  }

  @NonNull
  private String _getShaderSource(@NonNull TShader.Type type, @NonNull String mold) {
    StringBuilder shaderSource = new StringBuilder();

    // The header line feeds _getShaderName(). #version follows it, since GLSL allows only comments
    // and whitespace before #version.
    String classSimpleName = this.getClass().getSimpleName();
    String type_lc = type.toString().toLowerCase();

    // Class and vertex/fragment header
    shaderSource.
        append("// ").append(classSimpleName).
        append(' ').append(type_lc).append(" shader\n");

    // #version - GLSL ES 1.00
    shaderSource.append("#version 100\n");

    // Extensions (##extension EXTENSION_NAME : behaviour)
    Matcher M = REG_MOLD_EXTENSION.matcher(mold);
    MatchResult MR;
    while (M.find()) {
      MR = M.toMatchResult();
      String extension = MR.group(1);
      // Group 2 is null when "optional" is absent. An optional extension is wrapped in #ifdef so
      // drivers without it still compile.
      boolean extensionOptional = MR.group(2) != null && MR.group(2).length() > 0;
      String behaviour = MR.group(3);
      // Extension is removed from mold
      mold = mold.substring(0, MR.start()) + mold.substring(MR.end());

      // Add extension to shader
      if (extensionOptional) // only optional
        shaderSource.append("#ifdef ").append(extension).append("\n");
      shaderSource.append("#extension ").append(extension).append(" : ").append(behaviour).append("\n");
      if (extensionOptional)
        shaderSource.append("#endif\n");

      // The removal shifts offsets, so the search restarts on the new mold. The removed line's
      // newline stays in the mold as an empty line.
      M.reset(mold); // Reset search on the changed mold
    } // end while find regex

    if (type == TShader.Type.FRAGMENT)
      // Fragment shaders have no default float precision
      shaderSource.append("\n" +
                          "#ifdef GL_FRAGMENT_PRECISION_HIGH\n" +
                          "precision highp float;\n" +
                          "#else\n" +
                          "precision mediump float;\n" +
                          "#endif\n" +
                          "\n");


    // Declare the variables used in the mold
    int texUnitNextFree = 0;
    // A variable is declared only if its name occurs as a substring of the mold. A name contained
    // in a longer used name is therefore also declared.
    for (TVariable var : getVars())
      if ((TShader.Type.VERTEX == type || !(var instanceof TAttribute)) && // fragment shader: no attributes
          !(TShader.Type.VERTEX == type && var instanceof TUniformSampler2D) && // vertex shader: no sampler uniforms
          mold.contains(var.getName())) {
        // check that texture uniform uses right sampler slots
        if (var instanceof TUniformSampler2D) {
          // Sampler slots must equal declaration order (0, 1, ...) among the declared samplers. A
          // mismatch is only logged, not thrown.
          int slot = ((TUniformSampler2D) var).getSamplerPos();
          if (slot != texUnitNextFree) {
            D.e("TProgram shader source generation error: unexpected sampler position " + slot + " (was expecting " + texUnitNextFree + ") for variable " + var.getName());
          }
          texUnitNextFree++;
        }
        // Emits "<qualifier> <type> <name><array brackets>;".
        shaderSource.append(var.getQualifier())
                    .append(' ').append(var.getType())
                    .append(' ').append(var.getName())
                    .append(var.getArraySizeBrackets())
                    .append(";\n");
      }

    shaderSource.append('\n');

    // Mold
    shaderSource.append(mold);

    return shaderSource.toString();
  } // end _getShaderSource(...)


  // VertexShader or FragmentShader mold content hashes
  protected int _getFragmentMoldContentHash() { return 0; }

  /**
   * Subclasses whose mold content can change return a different value, which triggers a shader
   * rebuild. A constant 0 means the molds are fixed.
   */
  protected int _getVertexMoldContentHash() { return 0; }


  // Sub-classes
  private static class VarType {
    public @NonNull String name;
    public @NonNull Field field;
    boolean isDrawOnly;

    VarType(@NonNull Field field_) {
      field = field_;
      name = field.getName();
      // Draw-only fields are left out of hashCode() and equals().
      isDrawOnly = field.isAnnotationPresent(DrawTime.class);
    }

    @Override
    public String toString() { return OH.format(this, "name=%s, field=%s%s", name, field, (isDrawOnly ? " DRAW-ONLY" : "")); }
  } // class VarType


  /**
   * Thrown when GL_LINK_STATUS is not GL_TRUE. _prepare() wraps it in a RuntimeException.
   */
  private static class ProgramLinkingFailedException extends XGLException {
    private static final long serialVersionUID = -3102631569295355592L;

    ProgramLinkingFailedException(@NonNull String message) {
      super(message);
    }
  }

} // class TProgram
