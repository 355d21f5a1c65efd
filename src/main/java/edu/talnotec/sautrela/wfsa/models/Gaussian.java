package edu.talnotec.sautrela.wfsa.models;

import edu.talnotec.sautrela.util.RandomFactory;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Random;

/**
 * A Gaussian with diagonal covariance matrix. <br />
 * Includes Maximum A Posteriori (MAP) re-estimation algorithm.
 *
 * @see GMMTrainer
 */
public class Gaussian implements Serializable{

  private final Random R = RandomFactory.newRandom();

  /**
   * All arrays below must have length dim, and every var entry must be positive, since it is used
   * as a divisor and inside a logarithm.
   */
  private int dim ; // dimentions
  private double[] mean ; // array of size dim
  private double[] var ; // array of size dim
  private double[] varFloor ; // array of size dim
  private double[] inv_minus2var ; // array of size dim
  private double logNorma ; // normalization constant
  private String name ;
  private boolean trainMean = true, trainVar = true;

  public Gaussian( String name , double[] mean, double[] var, double[] varFloor, boolean trainMean, boolean trainVar){
    this.name = name ;
    this.dim = mean.length ;
    // The given arrays are kept as they are, not copied, so re-estimation writes into the caller's
    // arrays.
    this.mean = mean ;
    this.var = var ;
    this.varFloor = varFloor;
    this.inv_minus2var = new double[dim] ;
    // logNorma = -0.5*(dim*log(2π) + Σ log var). For dim 1 and var 1 it is about -0.919.
    this.logNorma = dim * Math.log(2*Math.PI) ;

    for(int i=0 ; i<dim ; i++){
      // Stores -0.5/var so that getProb needs only multiplies and adds.
      this.inv_minus2var[i] = -0.5 / var[i] ;
      this.logNorma += Math.log(var[i]) ;
    }

    this.logNorma *= -0.5 ;
    this.trainMean = trainMean;
    this.trainVar = trainVar;
  }

  @Override
  public String toString(){
    return name + " mean:" + Arrays.toString(mean) + " var:" + Arrays.toString(var) ;
  }


  // GETTERS / SETTERS

  public String getName(){ return name; }
  public void setName(String name){ this.name = name; }
  public double[] getMean(){ return mean; }
  public double[] getVar(){ return var; }
  public double[] getVarFloor(){ return varFloor; }
  public double getLogNorma(){ return logNorma; }
  public boolean isTrainMean(){ return trainMean; }
  public void setTrainMean(boolean flag){ trainMean = flag; }
  public boolean isTrainVar(){ return trainVar; }
  public void setTrainVar(boolean flag){ trainVar = flag; }

  public void resize(int newdim){
    double[] newmean = new double[newdim] ;
    double[] newvar = new double[newdim] ;
    double[] newvarfloor = new double[newdim] ;
    // Added dimensions start with mean 0, variance 1 and floor 0. Shrinking keeps the leading
    // entries.
    if(newdim > dim){
      System.arraycopy(mean, 0, newmean, 0, dim);
      System.arraycopy(var, 0, newvar, 0, dim);
      System.arraycopy(varFloor, 0, newvarfloor, 0, dim);
      Arrays.fill(newmean, dim, newdim,0.0);
      Arrays.fill(newvar, dim, newdim,1.0);
      Arrays.fill(newvarfloor, dim, newdim,0.0);
    }else{
      System.arraycopy(mean, 0, newmean, 0, newdim);
      System.arraycopy(var, 0, newvar, 0, newdim);
      System.arraycopy(varFloor, 0, newvarfloor, 0, newdim);
    }
    dim = newdim;
    mean = newmean ;
    var = newvar ;
    varFloor = newvarfloor;
    inv_minus2var = new double[dim] ;
    logNorma = dim * Math.log(2*Math.PI) ;

    for(int i=0 ; i<dim ; i++){
      inv_minus2var[i] = -0.5 / var[i] ;
      logNorma += Math.log(var[i]) ;
    }
    logNorma *= -0.5 ;
  }


  /**
   * Gets the log-probability for x.
   *
   * @param x observation's data
   */
  public double getProb( double[] x ){
    // This is a log density. For mean 0, var 1 and x 1: -0.919 - 0.5 = -1.419.
    double p = logNorma;
    for( int i=0 ; i<dim ; i++ ){
      double d = x[i] - mean[i];
      p += d*d*inv_minus2var[i] ;
    }
    return p;
  }

  /**
   * Returns a Gaussian random vector.
   *
   * @param mean
   * @param var
   */
  private double[] random(double[] mean, double[] var){
    double[] v = new double[dim];
    for( int i=0 ; i<dim ; i++ )
      v[i] = mean[i] + R.nextGaussian() * Math.sqrt(var[i]) ;
    return v;
  }

  /**
   * Pick a random vector.
   */
  public double[] getRandomData(){ return random(mean, var);}

  /**
   * Returns a copy of this Gaussian.
   */
  @Override
  public Gaussian clone(){
    return new Gaussian(new String(name), mean.clone(), var.clone(), varFloor.clone(), trainMean, trainVar ) ;
  }

  /**
   * Returns a copy of this Gaussian with its mean adjusted randomly.
   */
  public Gaussian randomClone(){
    return new Gaussian(new String(name), random(mean, var), var.clone(), varFloor.clone(), trainMean, trainVar ) ;
  }

  /**
   * Returns a gaussian clone with mean randomly adjusted to their standard deviation
   */
  public Gaussian split(){
    // If any floor entry is still zero, the perturbation uses the full variance. Otherwise it uses
    // the floor, which is smaller.
    for(double x : varFloor){
      if (x == 0) {
        System.err.println("Warning: variance-floor has not been estimated, using variance for spliting of gaussian \"" + getName() + "\"");
        return new Gaussian(new String(name) + "_split", random(mean, var), var.clone(), varFloor.clone(), trainMean, trainVar);
      }
    }
    return new Gaussian(new String(name) + "_split", random(mean,varFloor), var.clone(), varFloor.clone(), trainMean, trainVar ) ;
  }

  // Estimation suffix statistics
  private double[] E_x = null ;
  private double[] E_xx = null ;
  private double cSum ;

  private static final double varFloorRatio = 100.0 ; // varFloor = variance / varFloorRatio

  /**
   * Wraps priorExpectation( 0.0 )
   */
  public void priorExpectation(){ priorExpectation(0.0) ; }

  /**
   * Initializes prior estimation
   */
  public void priorExpectation(double initCount){
    cSum = initCount ;
    // Seeds the statistics as initCount pseudo-frames drawn from the current model. With mean 2,
    // var 1 and count 10: E_x=20, E_xx=50. Adding x=4 gives mean 24/11≈2.18 and var 6-4.76≈1.24.
    E_x = new double[dim] ;
    E_xx = new double[dim] ;
    for(int i=0; i<dim ; i++){
      E_x[i] = initCount * mean[i] ;
      E_xx[i] = initCount * (var[i] + mean[i]*mean[i]) ;
    }
  }

  /**
   * Wrapper for addExpectation( data, 1 )
   *
   * @param x observation's data
   */
  public void addExpectation( double[] x ){ addExpectation( x, 1.0 ); }

  /**
   * Increments suffient statistics.
   *
   * @param x observation's data
   * @param expectation probability
   */
  public void addExpectation( double[] x, double expectation ){

    cSum += expectation ;
    for(int i=0 ; i<dim ; i++){
      E_x[i] += expectation * x[i] ;
      E_xx[i] += expectation * x[i] * x[i] ;
    }

  }

  /**
   * Re-estimates from sufficient statistics.
   */
  public void dumpSuffStats(){

    logNorma = dim * Math.log(2*Math.PI);

    for(int i=0; i<dim ; i++){
      // cSum must be positive here. A zero count with no prior yields NaN.
      if(trainMean) mean[i] = E_x[i] / cSum ;

      // The variance about the mean, kept or just re-estimated: E[x^2] - 2 mean E[x] + mean^2.
      if(trainVar) var[i] = ( E_xx[i] / cSum ) - mean[i] * ( 2 * E_x[i] / cSum - mean[i] ) ;

      // The first re-estimation fixes an unset floor at 1% of the variance, for example var 0.5
      // gives floor 0.005.
      if ( var [ i ] < varFloor [ i ] ) var [ i ] = varFloor [ i ] ;
      else if ( varFloor [ i ] == 0.0 ) varFloor [ i ] = var [ i ] / varFloorRatio ;

      inv_minus2var [ i ] = -0.5 / var[i] ;
      logNorma += Math.log( var[i] ) ;

    }

    logNorma *= -0.5 ;
  }

  /**
   * Every clone must have the same dim and have called priorExpectation, or its statistic arrays
   * are null.
   */
  public void dumpSuffStats( Gaussian[] clones ){
    for(Gaussian g : clones){
      cSum += g.cSum;
      for(int i=0; i<dim ; i++){
        E_x[i] += g.E_x[i];
        E_xx[i] += g.E_xx[i];
      }
    }
    dumpSuffStats();
  }

  /**
   * Compares only mean, variance and floor, not the name or the accumulated statistics.
   */
  public boolean equals( Gaussian other ){
    return Arrays.equals( this.mean, other.mean ) &&
           Arrays.equals( this.var, other.var ) &&
           Arrays.equals (this.varFloor, other.varFloor);
  }
}
